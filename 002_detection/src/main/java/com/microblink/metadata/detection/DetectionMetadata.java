/*
 * Wraps a detection status in Metadata; the status is set only by the constructor, which
 * subclasses call to add their own detection results.
 */
package com.microblink.metadata.detection;

import com.microblink.metadata.Metadata;
import com.microblink.view.recognition.DetectionStatus;

/**
 * {@link Metadata} containing information about detection.
 */
public class DetectionMetadata extends Metadata {
    private DetectionStatus detectionStatus;

    public DetectionMetadata(final DetectionStatus status) {
        detectionStatus = status;
    }

    public DetectionStatus getDetectionStatus() {
        return detectionStatus;
    }
}
