/*
 * Stand-in for the camera view, a device that this library does not hold. It has only what
 * TorchController calls, and keeps the torch state it is given.
 */
package com.microblink.blinkcard.view.recognition;

public class RecognizerRunnerView {

    private boolean torchOn = false;

    public boolean isTorchOn() {
        return torchOn;
    }

    public void setTorchState(boolean torchOn) {
        this.torchOn = torchOn;
    }
}
