/*
 * Turns camera and recognizer startup failures into a localized warning dialog for the
 * verification overlay, and forwards preview start to the controller. onError picks a message
 * string by exception type. showErrorDialog then builds the dialog into the controller's
 * pendingDialog and shows it only while the overlay is started or resumed. The dialog's OK button
 * hands control to ErrorDialogClickListener, which calls the controller's onBackPressed.
 */
package com.microblink.fragment.overlay.verification;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.microblink.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.hardware.camera.CameraResolutionTooSmallException;
import com.microblink.library.R;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.RecognizerError;
import com.microblink.util.Log;
import com.microblink.view.BaseCameraEventsListener;
import com.microblink.view.NotSupportedReason;

class CameraErrorListener implements BaseCameraEventsListener {

    /**
     * Shared with ErrorDialogClickListener, which reaches the controller through this field when
     * the dialog's OK button is pressed.
     */
    final BaseVerificationOverlayController controller;

    CameraErrorListener(BaseVerificationOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onCameraPreviewStarted() {
        // Only preview start is forwarded; preview stop and the autofocus callbacks below do
        // nothing.
        controller.onCameraPreviewStarted();
    }

    @Override
    public void onCameraPreviewStopped() {
    }

    /**
     * The parameter is a Throwable rather than an Exception so that UnsatisfiedLinkError, which is
     * an Error, can be matched. The checks run in order and the first matching type wins. Any
     * throwable that matches none of them gets the generic camera-not-ready message and is not
     * logged.
     */
    @Override
    public void onError(@NonNull final Throwable exc) {
        final String title = controller.context.getString(R.string.mb_warning_title);
        // check what kind of error it was and set text appropriately
        if (exc instanceof CameraResolutionTooSmallException) {
            Log.e(this, exc, "Camera resolution too low!");
            showErrorDialog(title, controller.context.getString(R.string.mb_feature_unsupported_device));
        } else if (exc instanceof RecognizerError) {
            Log.e(this, exc, "There was an error starting a native recognizer. Reason: {}", exc.getMessage());
            showErrorDialog(title, controller.context.getString(R.string.mb_error_initializing));
        } else if (exc instanceof UnsatisfiedLinkError) {
            Log.e(this, exc, "Native library not loaded!");
            showErrorDialog(title, controller.context.getString(R.string.mb_error_initializing));
        } else if(exc instanceof AutoFocusRequiredButNotSupportedException) {
            Log.e(this, exc, "Autofocus required, but not supported!");
            showErrorDialog(title, controller.context.getString(R.string.mb_feature_unsupported_autofocus));
        } else if(exc instanceof FeatureNotSupportedException) {
            // Stays null for any reason the switch does not list, in which case the dialog is
            // built with a null message.
            String message = null;
            NotSupportedReason reason = ((FeatureNotSupportedException) exc).getReason();
            switch (reason) {
                case UNSUPPORTED_ANDROID_VERSION:
                    message = controller.context.getString(R.string.mb_feature_unsupported_android_version);
                    break;
                case CUSTOM_UI_FORBIDDEN:
                    message = controller.context.getString(R.string.mb_custom_ui_forbidden);
                    break;
                case UNSUPPORTED_PROCESSOR_ARCHITECTURE:
                // Unsupported processor architecture, missing camera and blacklisted device all
                // share the unsupported-device text.
                case NO_CAMERA:
                case BLACKLISTED_DEVICE:
                    message = controller.context.getString(R.string.mb_feature_unsupported_device);
                    break;
                case INVALID_OR_MISSING_LICENSE:
                    message = controller.context.getString(R.string.mb_invalid_license);
                    break;
            }
            showErrorDialog(title, message);
        } else if(exc instanceof SecurityException) {
            Log.e(this, exc, "Camera permission not given!");
            showErrorDialog(title, controller.context.getString(R.string.mb_camera_not_allowed));
        } else {
            showErrorDialog(title, controller.context.getString(R.string.mb_camera_not_ready));
        }
    }

    private void showErrorDialog(String title, String message) {
        // The dialog is always stored in pendingDialog first. Because setCancelable(false) is set,
        // back or an outside touch cannot dismiss it, so the OK button, and with it onBackPressed,
        // is the way out.
        controller.pendingDialog = new AlertDialog.Builder(controller.fragment.getActivity())
            .setTitle(title)
            .setMessage(message)
            .setNeutralButton(controller.context.getString(R.string.mb_ok), new ErrorDialogClickListener(this))
            .setCancelable(false)
            .create();

        // show dialog only if the overlay is resumed or started
        if (controller.overlayState == BaseVerificationOverlayController.OverlayState.RESUMED ||
            controller.overlayState == BaseVerificationOverlayController.OverlayState.STARTED) {
            controller.pendingDialog.show();
            // Cleared once shown, so in this method the dialog stays in pendingDialog only when
            // the overlay was neither started nor resumed.
            controller.pendingDialog = null;
        }
    }

    @Override
    public void onAutofocusStarted(Rect[] areas) {

    }

    @Override
    public void onAutofocusStopped(Rect[] areas) {

    }

    @Override
    public void onAutofocusFailed() {

    }

}
