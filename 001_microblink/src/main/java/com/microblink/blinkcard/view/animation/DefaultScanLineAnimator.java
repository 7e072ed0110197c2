package com.microblink.blinkcard.view.animation;

import androidx.annotation.NonNull;

import com.microblink.blinkcard.view.viewfinder.ScanLineViewfinder;

/**
 * Runs the scan line of a {@link ScanLineViewfinder} while scanning goes on and stops it while
 * scanning is paused.
 */
public class DefaultScanLineAnimator implements ScanLineAnimator {

    private final ScanLineViewfinder viewfinder;

    public DefaultScanLineAnimator(@NonNull ScanLineViewfinder viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void onScanStart() {
        viewfinder.startScan();
    }

    @Override
    public void onScanPause() {
        // Pause only stops the line. A resume starts it again exactly as a start does.
        viewfinder.stopScan();
    }

    @Override
    public void onScanResume() {
        viewfinder.startScan();
    }
}
