/*
 * Lists the overlay's UI states, each carrying whether it is an error, how long it must stay shown
 * before another state may replace it, and the message shown for errors. transition maps a card
 * detection status onto one of these states; ScanLineOverlayView uses minDurationMs to rate-limit
 * switches and errorMessage for the status text.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui;

import androidx.annotation.StringRes;

import com.microblink.blinkcard.fragment.overlay.components.FlipManager;
import com.microblink.blinkcard.library.R;
import com.microblink.blinkcard.view.recognition.DetectionStatus;
import com.microblink.blinkcard.view.viewfinder.RectangleViewfinder;

enum ScanLineUiState {
    /**
     * A zero minimum lets any other state replace scanning immediately; the message 0 is unused
     * since applyUiState reads it only for errors.
     */
    SCANNING(false, 0L, 0),
    FLIP_ANIMATION(false, FlipManager.FLIP_DURATION_MS, 0),

    /**
     * Error states stay at least as long as the viewfinder's error animation, so the animation is
     * not cut short.
     */
    ERROR_MOVE_CLOSER(true, RectangleViewfinder.ERROR_ANIMATION_DURATION, R.string.mb_error_camera_high),
    ERROR_MOVE_FARTHER(true, RectangleViewfinder.ERROR_ANIMATION_DURATION, R.string.mb_error_camera_near),
    /**
     * transition never produces this state; the overlay sets it from the frame processing status
     * instead.
     */
    ERROR_CARD_NOT_FULLY_VISIBLE(true, RectangleViewfinder.ERROR_ANIMATION_DURATION, R.string.mb_blinkcard_card_not_fully_visible);

    /**
     * Statuses without a case here keep the current state, so an error stays until a success or
     * another mapped status arrives.
     */
    public static ScanLineUiState transition(ScanLineUiState currentState, DetectionStatus detectionStatus) {
        switch (detectionStatus) {
            case FALLBACK_SUCCESS:
            case SUCCESS:
                return ScanLineUiState.SCANNING;
            case PARTIAL_OBJECT:
            case DOCUMENT_TOO_CLOSE_TO_EDGE:
            case CAMERA_TOO_NEAR:
                return ScanLineUiState.ERROR_MOVE_FARTHER;
            case CAMERA_TOO_HIGH:
                return ScanLineUiState.ERROR_MOVE_CLOSER;
        }

        return currentState;
    }

    public final boolean isError;
    public final long minDurationMs;
    @StringRes public final int errorMessage;

    ScanLineUiState(boolean isError, long minDurationMs, @StringRes int errorMessage) {
        this.isError = isError;
        this.minDurationMs = minDurationMs;
        this.errorMessage = errorMessage;
    }
}
