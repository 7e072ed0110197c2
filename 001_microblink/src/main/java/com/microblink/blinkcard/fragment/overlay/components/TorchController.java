package com.microblink.blinkcard.fragment.overlay.components;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

/**
 * Lets a button switch the camera's torch; the button shows the drawable of the torch's state.
 */
public class TorchController {

    /**
     * @param torchButton null when the overlay hides the button: then there is nothing to wire
     */
    public void setup(@Nullable final ImageView torchButton,
                      @NonNull final RecognizerRunnerView cameraView,
                      @Nullable final Drawable offDrawable,
                      @Nullable final Drawable onDrawable) {
        // With no button, the torch keeps its current state and nothing is wired.
        if (torchButton == null) {
            return;
        }
        // The icon starts from the camera's actual torch state, not from off.
        torchButton.setImageDrawable(cameraView.isTorchOn() ? onDrawable : offDrawable);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read back from the camera on each click, so a torch switched
                // elsewhere still toggles from its real state. The icon follows the requested
                // state.
                boolean torchOn = !cameraView.isTorchOn();
                cameraView.setTorchState(torchOn);
                torchButton.setImageDrawable(torchOn ? onDrawable : offDrawable);
            }
        });
    }
}
