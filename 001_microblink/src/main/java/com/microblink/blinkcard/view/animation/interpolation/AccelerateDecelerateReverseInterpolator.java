package com.microblink.blinkcard.view.animation.interpolation;

import android.view.animation.Interpolator;

/**
 * Goes from 0 to 1 and back to 0 in one pass, easing in and out of each end: the first half is an
 * accelerate-decelerate curve up, the second half the same curve down.
 */
public class AccelerateDecelerateReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // For example, 0 gives 0, 0.25 gives 0.5, 0.5 gives 1, 0.75 gives 0.5 and 1 gives 0.
        return (float) (1.0 - Math.cos(2.0 * Math.PI * input)) / 2f;
    }
}
