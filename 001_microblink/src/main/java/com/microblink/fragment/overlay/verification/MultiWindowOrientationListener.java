/*
 * Decides whether the camera view may follow device orientation changes, returning true only while
 * the host activity is in multi-window mode. The requested orientation argument is never examined.
 */
package com.microblink.fragment.overlay.verification;

import android.os.Build;
import android.support.annotation.NonNull;

import com.microblink.hardware.orientation.Orientation;
import com.microblink.view.OrientationAllowedListener;

/**
 * Listener which allows orientation changes only when the activity is in multi-window mode.
 */
class MultiWindowOrientationListener implements OrientationAllowedListener {

    final BaseVerificationOverlayController controller;

    MultiWindowOrientationListener(BaseVerificationOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean isOrientationAllowed(@NonNull Orientation orientation) {
        // isInMultiWindowMode exists only from API 24 (N), so older devices always deny
        // orientation changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return controller.fragment.getActivity().isInMultiWindowMode();
        } else {
            return false;
        }
    }
}
