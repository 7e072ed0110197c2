package com.microblink.blinkcard.fragment.overlay.components;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Shows a card turning over, on a frame that is hidden while no flip runs.
 */
public class FlipManager {

    public static final long FLIP_DURATION_MS = 1000L;

    private final FrameLayout flipCardView;

    public FlipManager(@NonNull FrameLayout flipCardView) {
        this.flipCardView = flipCardView;
    }

    /**
     * Shows the card turning from its front side to its back side.
     *
     * @return how long the flip takes, in ms
     */
    public long flipToBackSide() {
        // Cancelling a running flip first skips its end action, so the frame is not hidden halfway
        // through the new flip. The rotation then restarts from 0.
        flipCardView.animate().cancel();
        flipCardView.setRotationY(0f);
        flipCardView.setVisibility(View.VISIBLE);
        flipCardView.animate()
                .rotationY(180f)
                .setDuration(FLIP_DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        flipCardView.setVisibility(View.INVISIBLE);
                    }
                });
        // The same value as the animation's length, so callers can wait out the flip.
        return FLIP_DURATION_MS;
    }
}
