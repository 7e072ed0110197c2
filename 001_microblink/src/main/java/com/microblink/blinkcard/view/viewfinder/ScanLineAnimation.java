/*
 * Moves the owning viewfinder's scan line on each animation frame by a share of the height left
 * below it, measured from the recorded start position, and makes the line transparent while the
 * viewfinder's error flag is set.
 */
package com.microblink.blinkcard.view.viewfinder;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ScanLineAnimation extends Animation {

    final ScanLineViewfinder viewfinder;

    ScanLineAnimation(ScanLineViewfinder viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // The offset is the free height times the interpolated time: a 400 px view with a 20 px
        // line at time 0.5 gives 190 px below startY.
        float scanLineYOffset = (viewfinder.getHeight() - viewfinder.scanLineImage.getMeasuredHeight()) * interpolatedTime;
        viewfinder.scanLineImage.setY(viewfinder.startY + scanLineYOffset);

        if (viewfinder.inError) {
            // animation is progressed, but an error is shown,
            // so the scan line must be hidden
            viewfinder.scanLineImage.setAlpha(0.0f);
        } else {
            viewfinder.scanLineImage.setAlpha(1.0f);
        }
    }

}
