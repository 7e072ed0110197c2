package com.microblink.blinkcard.fragment.overlay.blinkcard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus;
import com.microblink.blinkcard.fragment.overlay.components.TorchController;
import com.microblink.blinkcard.view.recognition.DetectionStatus;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

/**
 * Overlay shown over the camera while a card is scanned. The host creates its layout, then tells
 * it how scanning goes on.
 */
public interface BlinkCardOverlayView {

    /**
     * Creates the overlay's layout, which the host shows over the camera.
     */
    @NonNull
    ViewGroup createLayout(@NonNull Activity activity, @NonNull ViewGroup cameraOverlay);

    /**
     * Creates the controller of the overlay's torch button for the given camera view. Called after
     * {@link #createLayout(Activity, ViewGroup)}.
     */
    @NonNull
    TorchController createTorchController(@NonNull RecognizerRunnerView recognizerRunnerView);

    /**
     * Pairs with onSecondSideScanStarted, which marks the move to the card's other side.
     */
    void onFirstSideScanStarted();

    void onSecondSideScanStarted();

    /**
     * onScanningResumed should restore what this pauses.
     */
    void onScanningPaused();

    void onScanningResumed();

    /**
     * The listener gets the button's clicks until disableManualEntryButton is called.
     */
    void enableManualEntryButton(View.OnClickListener listener);

    void disableManualEntryButton();

    /**
     * isTorchOn is the torch's new state.
     */
    void onTorchStateChanged(boolean isTorchOn);

    void onCardDetectionUpdate(DetectionStatus detectionStatus);

    /**
     * Called with the outcome of each processed frame, including Success.
     */
    void onFrameProcessingStatus(BlinkCardProcessingStatus processingStatus);
}
