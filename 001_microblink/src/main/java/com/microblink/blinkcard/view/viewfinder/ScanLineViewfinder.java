/*
 * Builds a scan overlay: the constructor reads hook and scan line colors from XML attributes,
 * inflates a layout with a rectangle viewfinder and a scan line image, and tints the line. Sizing
 * callbacks then widen the line to the view's width and record its top position. ScanLineAnimation
 * moves the line from that position. startScan sets the animation's speed from the view height,
 * while showError and clearError switch the inError flag that each frame reads.
 */
package com.microblink.blinkcard.view.viewfinder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.microblink.blinkcard.library.R.color;
import com.microblink.blinkcard.library.R.id;
import com.microblink.blinkcard.library.R.layout;
import com.microblink.blinkcard.library.R.styleable;
import com.microblink.blinkcard.view.animation.interpolation.AccelerateDecelerateReverseInterpolator;

/**
 * Viewfinder that has animated scan line that goes from up to down and vice versa.
 */
public class ScanLineViewfinder extends FrameLayout {

    /**
     * Kept for color lookups and for the display density used in startScan.
     */
    private final Context context;

    private final RectangleViewfinder rectangleViewfinder;
    final ImageView scanLineImage;

    /**
     * Y of the line at its top position, recorded in onLayout and read by every animation frame.
     * It stays 0 until the first changed layout.
     */
    float startY = 0;

    /**
     * Field initializers run before the constructor body, so this exists before scanLineImage is
     * found. That works because the view is read only when frames are applied.
     */
    private Animation scanAnimation = createAnimation();

    @ColorInt
    int defaultHookColor;

    @ColorInt
    int errorHookColor;

    /**
     * Checked on every frame by ScanLineAnimation to choose alpha 0 or 1.
     */
    boolean inError = false;

    public ScanLineViewfinder(@NonNull Context context) {
        this(context, null);
    }

    public ScanLineViewfinder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanLineViewfinder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                styleable.ScanLineViewfinder, defStyleAttr, 0);

        defaultHookColor = readColor(typedArray,
                styleable.ScanLineViewfinder_mb_hookColor, color.mb_hook_color);
        errorHookColor = readColor(typedArray,
                styleable.ScanLineViewfinder_mb_errorHookColor, color.mb_blinkcard_error);
        int scanLineColor = readColor(typedArray,
                styleable.ScanLineViewfinder_mb_scanLineColor, color.mb_icon_scan_line);

        // Recycled only after all three colors have been read.
        typedArray.recycle();

        inflate(context, layout.mb_blinkcard_default_camera_overlay, this);

        scanLineImage = findViewById(id.scanLineImg);
        // Mutating first keeps the tint off other users of the same drawable. MULTIPLY multiplies
        // the image's colors by the tint.
        scanLineImage.getDrawable().mutate().setColorFilter(scanLineColor,
                PorterDuff.Mode.MULTIPLY);

        rectangleViewfinder = findViewById(id.cameraOverlay);
        rectangleViewfinder.setDefaultHookColor(defaultHookColor);
        rectangleViewfinder.setErrorHookColor(errorHookColor);
    }

    /**
     * The resource default is resolved first and used only when the attribute is absent.
     */
    private int readColor(TypedArray typedArray, int attrIndex, @ColorRes int defaultColorResId) {
        int defaultColor = ContextCompat.getColor(context, defaultColorResId);
        return typedArray.getColor(attrIndex, defaultColor);
    }

    private Animation createAnimation() {
        return new ScanLineAnimation(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before measurement the width is 0, and dividing by it would give an infinite scale.
        if (scanLineImage.getMeasuredWidth() == 0) {
            return;
        }

        float latestWidth = getWidth();
        // For example, a 1080 px view and a 540 px line give scale 2. It is applied to both axes
        // to keep the line's proportions.
        float scale = latestWidth / scanLineImage.getMeasuredWidth();

        // Scaling the scan line to match this view's width
        scanLineImage.setScaleX(scale);
        scanLineImage.setScaleY(scale);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Layout can be called multiple times during lifetime,
        // the following code runs only when the layout has changed
        if (!changed) {
            return;
        }

        // Moving the scanLine to the start of the viewfinder.
        scanLineImage.setTranslationY((-getHeight() / 2f) + (scanLineImage.getMeasuredHeight() / 2f));
        // Read after the translation, so startY already includes it.
        startY = scanLineImage.getY();

        // Making rectangleViewfinder to be the same size as parent
        ViewGroup.LayoutParams layoutParams = rectangleViewfinder.getLayoutParams();
        // Matches the rectangle to this view's current size on every changed layout.
        layoutParams.width = getWidth();
        layoutParams.height = getHeight();
        rectangleViewfinder.setLayoutParams(layoutParams);
    }

    public void startScan() {
        // A started animation is replaced so the new run starts fresh with the new settings.
        if (scanAnimation.hasStarted()) {
            scanAnimation.cancel();
            scanAnimation = new ScanLineAnimation(this);
        }
        scanLineImage.setVisibility(VISIBLE);

        // calculation how fast the animation should be and set it up
        float height = getHeight();
        float density = context.getResources().getDisplayMetrics().density;
        // 1250 ms plus about 4.167 ms per dp of height: a 480 dp view gives 1250 + 2000 = 3250 ms
        // after truncation.
        float duration = 1250f + (4.167f * (height / density));

        scanAnimation.setDuration((long) duration);
        scanAnimation.setInterpolator(new AccelerateDecelerateReverseInterpolator());
        // Repeats until stopScan cancels it.
        scanAnimation.setRepeatCount(Animation.INFINITE);

        scanLineImage.startAnimation(scanAnimation);
    }

    public void stopScan() {
        scanAnimation.cancel();
        scanLineImage.setVisibility(INVISIBLE);
    }

    public void showError() {
        inError = true;
        rectangleViewfinder.onError();
        // Hides the line at once. Frames running during the error also keep its alpha at 0.
        scanLineImage.setVisibility(INVISIBLE);
    }

    public void clearError() {
        inError = false;
        rectangleViewfinder.clearError();
        // Frames after this restore alpha 1, so a running animation shows the line again.
        scanLineImage.setVisibility(VISIBLE);
    }
}
