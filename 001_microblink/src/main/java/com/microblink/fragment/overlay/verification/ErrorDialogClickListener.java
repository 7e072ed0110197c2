/*
 * Handles the OK button of the error dialog built by CameraErrorListener: it dismisses the dialog
 * when one is passed, then calls the controller's onBackPressed.
 */
package com.microblink.fragment.overlay.verification;

import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    final CameraErrorListener owner;

    ErrorDialogClickListener(CameraErrorListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        owner.controller.onBackPressed();
    }
}
