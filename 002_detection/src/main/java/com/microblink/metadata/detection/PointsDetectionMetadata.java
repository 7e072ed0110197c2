/*
 * Adds the set of detected points to a detection status, which goes up to the base class.
 */
package com.microblink.metadata.detection;

import android.support.annotation.Nullable;

import com.microblink.geometry.PointSet;
import com.microblink.view.recognition.DetectionStatus;

/**
 * {@link DetectionMetadata} containing detected points and status of the detection.
 */
public class PointsDetectionMetadata extends DetectionMetadata {

    private PointSet points;

    public PointsDetectionMetadata(DetectionStatus detectionStatus, PointSet points) {
        super(detectionStatus);
        this.points = points;
    }

    /**
     * The constructor does no null check, so this may return null.
     */
    @Nullable
    public PointSet getPoints() {
        return points;
    }
}
