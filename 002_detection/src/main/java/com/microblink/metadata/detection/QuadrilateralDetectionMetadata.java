/*
 * Adds a detected quadrilateral to a detection status, which goes to the base class; the shape is
 * kept for the getter and toString.
 */
package com.microblink.metadata.detection;

import android.support.annotation.Nullable;

import com.microblink.geometry.Quadrilateral;
import com.microblink.view.recognition.DetectionStatus;

/**
 * {@link DetectionMetadata} containing detected quadrilateral and status of the detection.
 */
public class QuadrilateralDetectionMetadata extends DetectionMetadata {

    /**
     * Holds 4 points of quadrilateral.
     */
    private Quadrilateral quadrilateral;

    public QuadrilateralDetectionMetadata(DetectionStatus detectionStatus, Quadrilateral quadrilateral) {
        super(detectionStatus);
        this.quadrilateral = quadrilateral;
    }

    /**
     * May be null, since the constructor stores its argument unchecked.
     */
    @Nullable
    public Quadrilateral getQuadrilateral() {
        return quadrilateral;
    }

    @Override
    public String toString() {
        // String concatenation prints a null quadrilateral as null rather than throwing.
        return "QuadrilateralDetectionMetadata{" +
                "mQuadrilateral=" + quadrilateral +
                '}';
    }
}
