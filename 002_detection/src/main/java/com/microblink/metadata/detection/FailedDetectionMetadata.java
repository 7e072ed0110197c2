package com.microblink.metadata.detection;

import com.microblink.view.recognition.DetectionStatus;

/**
 * Signalization that candidate object was not detected on the input image.
 */
public class FailedDetectionMetadata extends DetectionMetadata {

    /**
     * Always reports DetectionStatus.FAIL and carries no points or quadrilateral.
     */
    public FailedDetectionMetadata() {
        super(DetectionStatus.FAIL);
    }
}
