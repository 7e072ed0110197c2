/*
 * Draws a frame quadrilateral inside the view and animates it from its current state toward a
 * target. onDraw derives the frame from the view size on each pass, builds a default quad on the
 * first draw or when a default quad no longer fits, and paints currentQuad plus two full-width
 * edge lines. Callers change targetQuad through setDefaultTarget, setNewTarget and
 * publishDetectionStatus. startAnimation then runs a 500 ms animator on the handler thread, and
 * each of its updates replaces currentQuad and triggers a redraw.
 */
package com.microblink.view.viewfinder;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.microblink.geometry.QuadrangleEvaluator;
import com.microblink.geometry.Quadrilateral;
import com.microblink.library.R;
import com.microblink.secured.QuadDrawer;
import com.microblink.util.Log;
import com.microblink.view.recognition.DetectionStatus;

public class OcrLineViewfinder extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * -1 marks a size not yet known; onDraw then falls back to getWidth or getHeight.
     */
    private int layoutWidth = -1;
    private int layoutHeight = -1;
    private int fallbackWidth = -1;
    private int fallbackHeight = -1;
    /**
     * marginRight and marginBottom hold the right and bottom edge coordinates, not distances from
     * the edges. All four stay -1 until the first onDraw.
     */
    private int marginTop = -1;
    private int marginLeft = -1;
    private int marginRight = -1;
    private int marginBottom = -1;

    private Quadrilateral currentQuad = null;
    private Quadrilateral targetQuad = null;

    private Resources resources = null;
    private ValueAnimator animator = null;

    private int hostOrientation = 1;
    /**
     * Created on the constructing thread's Looper, so the posted animation setup runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();

    private QuadDrawer frameRenderer = null;

    @TargetApi(11)
    public OcrLineViewfinder(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        frameRenderer = new QuadDrawer(context);
        resources = getResources();

        if (!isInEditMode()) {
            // Skipped while isInEditMode is true, as in a layout editor preview.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setHostActivityOrientation(int orientation) {
        hostOrientation = orientation;
    }

    public void setDefaultTarget() {
        targetQuad = new Quadrilateral(marginTop, marginBottom, marginLeft, marginRight, hostOrientation);
        targetQuad.setIsDefaultQuad(true);

        // Equal margins mean either that onDraw has not run yet (both are -1) or that the view
        // height is 0. In both cases there is no frame to animate toward.
        if (marginTop != marginBottom) {
            startAnimation();
        }
    }

    private void startAnimation() {
        // The animator is built inside the runnable, so it captures currentQuad and targetQuad as
        // they are when the runnable runs, not when it was posted.
        mHandler.post(new Runnable() {
            public final void run() {
                // Cancelling the previous animator leaves only one animation driving currentQuad.
                if (animator != null) {
                    animator.cancel();
                }
                animator = ValueAnimator.ofObject(new QuadrangleEvaluator(), currentQuad, targetQuad);
                animator.setDuration(500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(OcrLineViewfinder.this);
                animator.start();
            }
        });
    }

    public boolean isAnimationInProgress() {
        if (animator != null) {
            return animator.isRunning();
        } else {
            return false;
        }
    }

    public void setNewTarget() {
        // Sets the target to the shape currently shown. It expects onDraw to have built
        // currentQuad already.
        targetQuad = currentQuad.clone();
    }

    public void publishDetectionStatus(@NonNull DetectionStatus detectionStatus) {
        // Only SUCCESS gets the recognised colour; every other status reverts the target to the
        // default frame colour before the animation starts.
        if (detectionStatus == DetectionStatus.SUCCESS) {
            targetQuad.setColor(resources.getColor(R.color.mb_recognized_frame));
        } else {
            targetQuad.setColor(resources.getColor(R.color.mb_default_frame));
        }

        if (marginTop != marginBottom) {
            startAnimation();
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutWidth = right - left;
        layoutHeight = bottom - top;
        Log.i(this, "NlViewfinder layouting to size: {}x{}", layoutWidth, layoutHeight);
    }

    @SuppressLint("DrawAllocation")
    protected void onDraw(@NonNull Canvas canvas) {
        // True on the first draw, while marginBottom is still -1, and after a draw at zero height.
        boolean useDefaultQuad = marginBottom <= 0;

        if (layoutWidth == -1) {
            layoutWidth = getWidth();
        }
        if (fallbackWidth <= 0) {
            fallbackWidth = getWidth();
        }
        if (fallbackHeight <= 0) {
            fallbackHeight = getHeight();
        }
        if (layoutHeight == -1) {
            layoutHeight = getHeight();
        }

        // The frame covers 97% of the width and 70% of the height, centred. For a 1000x500 view,
        // desired 970x350 gives marginTop 75, marginLeft 15, marginRight 985 and marginBottom 425.
        int desiredWidth = (int) (0.97D * layoutWidth);
        int desiredHeight = (int) (0.70D * layoutHeight);
        marginTop = (layoutHeight - desiredHeight) / 2;
        marginLeft = (layoutWidth - desiredWidth) / 2;
        marginRight = (layoutWidth - marginLeft);
        marginBottom = (layoutHeight - marginTop);

        if (useDefaultQuad) {
            currentQuad = new Quadrilateral(marginTop, marginBottom, marginLeft, marginRight, hostOrientation);
            currentQuad.setColor(resources.getColor(R.color.mb_default_frame));
            currentQuad.setIsDefaultQuad(true);
            targetQuad = currentQuad.clone();
        } else {
            // A default quad is rebuilt only when the size has changed; a quad reached through
            // animation is kept as it is.
            if (currentQuad.isDefaultQuad() &&
                    !currentQuad.matchesMargins(marginTop, marginBottom, marginLeft, marginRight, hostOrientation)) {

                currentQuad = new Quadrilateral(marginTop, marginBottom, marginLeft, marginRight, hostOrientation);
                currentQuad.setColor(resources.getColor(R.color.mb_default_frame));
                currentQuad.setIsDefaultQuad(true);

                targetQuad = currentQuad.clone();
            }
        }

        frameRenderer.drawQuad(currentQuad, canvas);

        // Draws horizontal lines one pixel inside the top and bottom edges, across the full width,
        // with the renderer's paint.
        canvas.drawLine(0, 1, layoutWidth, 1, frameRenderer.getPaint());
        canvas.drawLine(0, layoutHeight - 1, layoutWidth, layoutHeight - 1, frameRenderer.getPaint());
    }

    public void onAnimationUpdate(@NonNull ValueAnimator updatedAnimation) {
        // Values from a replaced animator do not change the quad, but they still trigger a redraw.
        if (updatedAnimation == animator) {
            currentQuad = (Quadrilateral) updatedAnimation.getAnimatedValue();
        }
        invalidate();
    }
}
