package com.microblink.blinkcard.view.recognition;

/**
 * Status of the card's detection in a camera frame.
 */
public enum DetectionStatus {
    /** Detection failed: no card was found in the frame. */
    FAIL,
    /** The card was detected. */
    SUCCESS,
    /** The card was detected with the fallback detector. */
    FALLBACK_SUCCESS,
    /** Only a part of the card is in the frame. */
    PARTIAL_OBJECT,
    /** The card is too close to the frame's edge. */
    DOCUMENT_TOO_CLOSE_TO_EDGE,
    /** The camera is too near the card. */
    CAMERA_TOO_NEAR,
    /** The camera is too high above the card. */
    CAMERA_TOO_HIGH
}
