/*
 * Stand-in for the rights that a licence can grant; see RightsManager.
 */
package com.microblink.blinkcard.recognition;

public enum Right {
    ALLOW_REMOVE_PRODUCTION_OVERLAY
}
