package com.microblink.blinkcard.entities.recognizers.blinkid;

/**
 * Result of a data match.
 */
public enum DataMatchResult {
    /**
     * Data match has not been performed
     */
    NotPerformed,
    /**
     * Data match has been performed, but it failed
     */
    Failed,
    /**
     * Data match has been performed, and it was successful
     */
    Success;
}
