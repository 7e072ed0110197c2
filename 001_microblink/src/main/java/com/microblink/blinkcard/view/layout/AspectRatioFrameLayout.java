package com.microblink.blinkcard.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Frame layout that keeps its width over height at the given aspect ratio, as large as the space
 * it is given allows. Until a ratio is set it measures as a plain frame layout.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private float aspectRatio = 0f;

    public AspectRatioFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param aspectRatio width divided by height
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 or below, including the unset default, keeps plain measuring and avoids
        // division by zero.
        if (aspectRatio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1000 at ratio 0.7 gives height 1428, truncated from 1428.57. If at
        // most 1000 fits, the height becomes 1000 and the width 700.
        int height = (int) (width / aspectRatio);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED height puts no limit on the height. The width spec's size is used
        // whatever its mode.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
