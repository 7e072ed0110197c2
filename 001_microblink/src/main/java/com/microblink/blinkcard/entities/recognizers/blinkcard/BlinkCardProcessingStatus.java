package com.microblink.blinkcard.entities.recognizers.blinkcard;

/**
 * Outcome of processing one camera frame.
 */
public enum BlinkCardProcessingStatus {
    /**
     * The frame was processed well.
     */
    Success,
    /**
     * The card's fields could not be identified, usually because the card is not fully visible.
     */
    FieldIdentificationFailed
}
