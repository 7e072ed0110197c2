/*
 * Builds a card-scanning camera overlay: a scan rectangle centred in the view, a viewfinder told
 * about that rectangle, a flip-card panel, an instruction text switcher above the rectangle, an ad
 * image below it and a scan line that sweeps down over it. The constructor reads colours and the
 * aspect ratio from styled attributes, falling back to resources, and hands the colours to the
 * viewfinder and flip-card panel. onSizeChanged derives scanRect, onLayout places children around
 * it, and the line animation reads it on every frame. A startLineAnimation call made before the
 * first size pass is held in startPending and replayed from onSizeChanged.
 */
package com.microblink.blinkcard.view.blinkid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.microblink.blinkcard.library.R;
import com.microblink.blinkcard.view.animation.interpolation.AccelerateDecelerateReverseInterpolator;
import com.microblink.blinkcard.view.viewfinder.RectangleViewfinder;

public class BlinkidCameraOverlay extends FrameLayout {

    /**
     * Gap in dp between the bottom of the scan rectangle and the ad image; converted to pixels in
     * onLayout.
     */
    public static final int AD_MARGIN_DP = 24;

    private final Context context;
    private final TextSwitcher scanInstructionsTv;
    private final ImageView mbAdImg;
    final ImageView scanLineImg;
    private final FrameLayout flipCardView;
    private final RectangleViewfinder viewfinder;

    /**
     * When widthRatio is above zero, the scan width is this share of the view width and
     * heightRatio is ignored; otherwise the height comes from heightRatio.
     */
    private float widthRatio = 0.9f;
    private float heightRatio = 0f;

    private final float aspectRatio;
    /**
     * Null until the first onSizeChanged; startLineAnimation and onLayout check it for that case.
     */
    Rect scanRect;
    private Animation lineAnimation;
    /**
     * Set when startLineAnimation runs before scanRect exists, so onSizeChanged can start the
     * animation once the rectangle is known.
     */
    private boolean startPending = false;

    /**
     * Y of the scan line at the scan rectangle's top edge, recorded in onLayout; each animation
     * frame adds its offset to this value.
     */
    float scanLineBaseY = 0;
    private float scanLineScale = 1f;

    @ColorInt
    int defaultHookColor, errorHookColor;

    /**
     * Read on every animation frame, so an error hides the line even while it is moving.
     */
    boolean hasError = false;

    public BlinkidCameraOverlay(@NonNull Context context) {
        this(context, null);
    }

    public BlinkidCameraOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlinkidCameraOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // applyTransformation dereferences scanRect, so this animation may only run after a size
        // pass; startLineAnimation enforces that.
        this.lineAnimation = createLineAnimation();

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BlinkidCameraOverlay, defStyleAttr, 0);
        defaultHookColor = resolveColor(styledAttributes, R.styleable.BlinkidCameraOverlay_mb_hookColor, R.color.mb_hook_color);
        errorHookColor = resolveColor(styledAttributes, R.styleable.BlinkidCameraOverlay_mb_errorHookColor, R.color.mb_blinkcard_error);
        int overlayColor = resolveColor(styledAttributes, R.styleable.BlinkidCameraOverlay_mb_overlayColor, R.color.mb_overlay_camera_translucent);
        int scanLineColor = resolveColor(styledAttributes, R.styleable.BlinkidCameraOverlay_mb_scanLineColor, R.color.mb_icon_scan_line);
        int flipCardColor = resolveColor(styledAttributes, R.styleable.BlinkidCameraOverlay_mb_flipCardColor, R.color.mb_background_flip_card);

        aspectRatio = styledAttributes.getFloat(R.styleable.BlinkidCameraOverlay_mb_viewfinderAspectRatio, getFloatResource(context, R.dimen.mb_aspect_ratio_card_id1));

        // Every attribute is read before the TypedArray is recycled, since it must not be used
        // afterwards.
        styledAttributes.recycle();

        FrameLayout.inflate(context, R.layout.mb_camera_overlay_blinkid, this);

        // The drawable is mutated before tinting so the colour filter applies to this view's copy
        // rather than to shared drawable state.
        scanLineImg = findViewById(R.id.scanLineImg);
        //noinspection ConstantConditions
        scanLineImg.getDrawable().mutate().setColorFilter(scanLineColor, PorterDuff.Mode.MULTIPLY);
        mbAdImg = findViewById(R.id.mbAdImg);
        scanInstructionsTv = findViewById(R.id.scanInstructionsTv);
        viewfinder = findViewById(R.id.cameraOverlay);
        flipCardView = findViewById(R.id.flipCardView);

        viewfinder.setDefaultHookColor(defaultHookColor);
        viewfinder.setErrorHookColor(errorHookColor);
        viewfinder.setOverlayColor(overlayColor);
        flipCardView.setBackgroundColor(flipCardColor);
    }

    @ColorInt
    private int resolveColor(TypedArray a, int attr, @ColorRes int defaultColor) {
        return a.getColor(attr, ContextCompat.getColor(context, defaultColor));
    }

    private Animation createLineAnimation() {
        return new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                float delta = interpolatedTime * scanRect.height();
                scanLineImg.setY(scanLineBaseY + delta);
                if (hasError) {
                    scanLineImg.setAlpha(0f);
                } else {
                    scanLineImg.setAlpha(1f);
                }
            }
        };
    }

    private float getFloatResource(Context context, int id) {
        TypedValue aspectRatioValue = new TypedValue();
        // References are resolved, and getFloat expects the resource to hold a float value.
        context.getResources().getValue(id, aspectRatioValue, true);
        return aspectRatioValue.getFloat();
    }

    @NonNull
    public TextSwitcher getScanInstructionsTv() {
        return scanInstructionsTv;
    }

    @NonNull
    public FrameLayout getFlipCardView() {
        return flipCardView;
    }

    public void setMicroblinkAdVisibility(int visibility) {
        mbAdImg.setVisibility(visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float scanWidth, scanHeight;
        // Example: w = 1000 and widthRatio 0.9 give a 900 px width, and aspectRatio 1.5 gives 600
        // px height. In vertical mode, h = 2000 and 0.7 give 1400 px height and a width of 1400 /
        // 1.5, about 933.
        if (widthRatio > 0) {
            scanWidth = w * widthRatio;
            scanHeight = scanWidth / aspectRatio;
        } else {
            scanHeight = h * heightRatio;
            scanWidth = scanHeight / aspectRatio;
        }

        // Centres the rectangle, truncating to whole pixels.
        int left = (int)((w - scanWidth) / 2f);
        int top = (int)((h - scanHeight) / 2f);
        int right = (int) (left + scanWidth);
        int bottom = (int) (top + scanHeight);

        scanRect = new Rect(left, top, right, bottom);
        viewfinder.setScanRect(scanRect);

        // Copies the existing params so margins and other fields survive; only size and gravity
        // are replaced.
        FrameLayout.LayoutParams flipCardLayoutParams = new FrameLayout.LayoutParams(flipCardView.getLayoutParams());

        // The flip card is 90% of the scan width, keeps the same aspect ratio and stays centred.
        flipCardLayoutParams.width = (int) (scanWidth * 0.9f);
        flipCardLayoutParams.height = (int) (flipCardLayoutParams.width / aspectRatio);
        flipCardLayoutParams.gravity = Gravity.CENTER;

        flipCardView.setLayoutParams(flipCardLayoutParams);

        if(startPending) {
            startLineAnimation();
            startPending = false;
        }

        scanLineImg.setScaleX(scanLineScale);
        scanLineImg.setScaleY(scanLineScale);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scanRect == null) {
            return;
        }

        // Because scanRect is vertically centred, this puts the centre of the line on the
        // rectangle's top edge.
        scanLineImg.setY((getHeight() / 2f) - (scanRect.height() / 2f) - (scanLineImg.getHeight() / 2f));
        scanLineBaseY = scanLineImg.getY();

        // Places the bottom of the instruction text on the scan rectangle's top edge.
        scanInstructionsTv.setY((getHeight() / 2f) - (scanRect.height() / 2f) - scanInstructionsTv.getHeight());

        mbAdImg.setY((getHeight() / 2f)
                + (scanRect.height() / 2f)
                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AD_MARGIN_DP, getResources().getDisplayMetrics()));
    }

    public void startLineAnimation() {
        if(scanRect == null) {
            startPending = true;
            return;
        }

        // An animation that has already started is cancelled and swapped for a fresh instance
        // instead of being restarted.
        if(lineAnimation.hasStarted()) {
            lineAnimation.cancel();
            lineAnimation = createLineAnimation();
        }

        scanLineImg.setVisibility(VISIBLE);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Duration grows with the rectangle height in dp: 1250 ms plus 4.167 ms per dp, so 300 dp
        // gives about 2500 ms.
        float dp = scanRect.height() / metrics.density;
        float time = 1250 + 4.167f * dp;

        lineAnimation.setDuration((long) time);
        lineAnimation.setInterpolator(new AccelerateDecelerateReverseInterpolator());
        // Repeats until cancelLineAnimation or a later startLineAnimation cancels it.
        lineAnimation.setRepeatCount(Animation.INFINITE);
        scanLineImg.startAnimation(lineAnimation);
    }

    public void cancelLineAnimation() {
        lineAnimation.cancel();
        scanLineImg.setVisibility(INVISIBLE);
    }

    /**
     * Hiding the view and the per-frame alpha check in the animation both keep the line hidden
     * while in error.
     */
    public void onError() {
        hasError = true;
        viewfinder.onError();
        scanLineImg.setVisibility(INVISIBLE);
    }

    public void clearError() {
        hasError = false;
        viewfinder.clearError();
        scanLineImg.setVisibility(VISIBLE);
    }

    /**
     * Vertical cards size the rectangle from 70% of the height and shrink the scan line to 60%;
     * horizontal cards go back to 90% of the width at full scale.
     */
    public void setIsForVerticalCard(boolean forVerticalCard) {
        if(forVerticalCard) {
            widthRatio = 0;
            heightRatio = 0.7f;
            scanLineScale = 0.6f;
        } else {
            widthRatio = 0.9f;
            heightRatio = 0f;
            scanLineScale = 1f;
        }
        // Runs the sizing with the current dimensions so the new ratios take effect at once; it
        // also starts a pending line animation.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        // set invalidated flag for views that depend on scan rect
        invalidate();
        // The viewfinder is invalidated separately because it draws from the scan rectangle it was
        // just given.
        viewfinder.invalidate();
    }
}
