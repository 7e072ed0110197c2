/*
 * Hosts the BlinkCard scanning overlay: it inflates a fixed layout, keeps references to its child
 * views and adjusts their spacing to the screen orientation and card shape. In landscape,
 * onSizeChanged measures the manual entry button, zeroes the top padding of the first top button
 * and moves the top buttons level with the viewfinder. The following onLayout then sizes the
 * bottom spacer from that measured height. setIsForVerticalCard switches the viewfinder's aspect
 * ratio and raises a flag so that the next onLayout recomputes the side spacers even if the bounds
 * have not changed.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.microblink.blinkcard.library.R;
import com.microblink.blinkcard.resources.Layouts;
import com.microblink.blinkcard.view.layout.AspectRatioFrameLayout;
import com.microblink.blinkcard.view.viewfinder.ScanLineViewfinder;

public class BlinkCardOverlayLayout extends RelativeLayout {
    private final TextView manualEntryView;
    private final ImageView adImage;
    private final FrameLayout topButtonsContainer;
    private final ScanLineViewfinder scanLineViewfinder;
    private final View paddingBottomView;
    private final View paddingLeftView;
    private final View paddingRightView;
    /**
     * Whether the viewfinder uses the vertical card aspect ratio; in portrait this also decides
     * whether the side spacers get a width.
     */
    private boolean isForVerticalCard = false;
    /**
     * Set by setIsForVerticalCard and cleared by onLayout, so that a change of card shape alone is
     * enough to trigger one padding recalculation.
     */
    private boolean isForVerticalCardChanged = false;
    private final AspectRatioFrameLayout aspectRatioContainer;

    public BlinkCardOverlayLayout(Context context) {
        this(context, null, 0);
    }

    public BlinkCardOverlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All child lookups depend on the inflate call, so the views must exist in that layout under
     * these ids.
     */
    public BlinkCardOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, Layouts.overlayBlinkCardLayout, this);

        this.scanLineViewfinder = findViewById(R.id.scan_frame_layout);
        this.topButtonsContainer = findViewById(R.id.top_buttons_container);
        this.manualEntryView = findViewById(R.id.manual_entry);
        this.adImage = findViewById(R.id.mbAdImg);
        this.paddingBottomView = findViewById(R.id.scanFramePaddingBottom);
        this.paddingLeftView = findViewById(R.id.scanFramePaddingLeft);
        this.paddingRightView = findViewById(R.id.scanFramePaddingRight);
        this.aspectRatioContainer = findViewById(R.id.scan_frame_layout_container);

        // apply background color to FlipCardView
        final int backgroundColor = ContextCompat.getColor(getContext(), R.color.mb_background_flip_card);
        final FrameLayout flipCardView = findViewById(R.id.flipCardView);
        flipCardView.setBackgroundColor(backgroundColor);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Padding is recalculated only when bounds or the vertical card flag change, which avoids
        // a setLayoutParams and relayout on every layout pass.
        if (changed || isForVerticalCardChanged) {
            // The flag is cleared before the views are resized, so that the relayout caused by
            // setLayoutParams does not repeat this work unless the bounds change again.
            isForVerticalCardChanged = false;
            final int orientation = getContext().getResources().getConfiguration().orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                topButtonsContainer.setPadding(topButtonsContainer.getPaddingLeft(), 0, topButtonsContainer.getPaddingRight(), topButtonsContainer.getPaddingBottom());
                // bottom padding view takes the measured height of the manual entry button
                ViewGroup.LayoutParams layoutParams = paddingBottomView.getLayoutParams();
                // When the size has changed, onSizeChanged runs earlier in the same layout pass
                // and measures manualEntryView, so its measured height is already available here.
                layoutParams.height = manualEntryView.getMeasuredHeight();
                paddingBottomView.setLayoutParams(layoutParams);
            }

            if (isForVerticalCard && orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Each side spacer takes 15% of this view's width. For example, with l=0 and
                // r=1080, each spacer is (int)(1080 * 0.15) = 162 px, which leaves 756 px between
                // them.
                int width = (int) ((r - l) * 0.15f);
                ViewGroup.LayoutParams layoutParams = paddingLeftView.getLayoutParams();
                ViewGroup.LayoutParams rightLayoutParams = paddingRightView.getLayoutParams();
                layoutParams.width = width;
                rightLayoutParams.width = width;
                paddingLeftView.setLayoutParams(layoutParams);
                paddingRightView.setLayoutParams(rightLayoutParams);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The landscape setup runs only when the size changes and not on every layout pass, so
        // rotating the screen is handled through the new size.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // manually measure the manualEntry button
            manualEntryView.measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED));

            // set top padding of the first top button child to 0
            View topBtnChild = topButtonsContainer.getChildAt(0);
            topBtnChild.setPadding(topBtnChild.getPaddingLeft(), 0, topBtnChild.getPaddingRight(), topBtnChild.getPaddingBottom());

            // Puts the top buttons at the same height as the top of the viewfinder instead of at
            // the top of the screen.
            topButtonsContainer.setY(scanLineViewfinder.getTop());
        }
    }

    /**
     * Set to true if the layout is used for scanning vertical cards.
     *
     * @param isForVerticalCard true if you want to use it for vertical cards.
     */
    public void setIsForVerticalCard(boolean isForVerticalCard) {
        this.isForVerticalCard = isForVerticalCard;
        this.isForVerticalCardChanged = true;
        if (isForVerticalCard) {
            TypedValue typedValue = new TypedValue();
            // The aspect ratio is stored as a dimension resource, and TypedValue reads it as a raw
            // float. The resolveRefs argument of true follows any reference to reach the final
            // value.
            getContext().getResources().getValue(R.dimen.mb_aspect_ratio_card_vertical, typedValue, true);
            aspectRatioContainer.setAspectRatio(typedValue.getFloat());
        } else {
            TypedValue typedValue = new TypedValue();
            getContext().getResources().getValue(R.dimen.mb_aspect_ratio_card_id1, typedValue, true);
            aspectRatioContainer.setAspectRatio(typedValue.getFloat());
        }
        // requestLayout starts a new layout pass, in which onLayout sees isForVerticalCardChanged
        // and resizes the spacers. The invalidate calls redraw the container and this view.
        aspectRatioContainer.invalidate();
        requestLayout();
        invalidate();
    }

    /**
     * Set visibility of the ad image.
     *
     * @param newVisibility {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}
     */
    public void setMicroblinkAdVisibility(int newVisibility) {
        adImage.setVisibility(newVisibility);
    }
}
