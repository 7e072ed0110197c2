package com.microblink.blinkcard.view.animation;

/**
 * Drives a scan line as scanning starts, pauses and resumes.
 */
public interface ScanLineAnimator {

    void onScanStart();

    /**
     * An implementation should let onScanResume undo what this stops.
     */
    void onScanPause();

    void onScanResume();
}
