package com.microblink.blinkcard.entities.recognizers.blinkcard;

/**
 * The level of detection that should be used.
 */
public enum DetectionLevel {
    /**
     * Detection disabled.
     */
    Off,
    /**
     * Declaration order sets each constant's ordinal(), so reordering changes them.
     */
    Low,
    Mid,
    High,
}
