/*
 * Stand-in for the licence check, which this library does not hold. It always refuses: no licence
 * is valid and no right is granted, so the overlay's ad image shows.
 */
package com.microblink.blinkcard.recognition;

public final class RightsManager {

    private RightsManager() {
    }

    public static boolean isLicenseValid() {
        return false;
    }

    public static boolean isAllowed(Right right) {
        return false;
    }
}
