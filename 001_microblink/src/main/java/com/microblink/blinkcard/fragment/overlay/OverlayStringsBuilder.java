package com.microblink.blinkcard.fragment.overlay;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the builders of an overlay's strings: each string is kept under its key.
 *
 * @param <B> the builder itself, returned by the setters
 * @param <K> the keys of the strings
 */
public abstract class OverlayStringsBuilder<B extends OverlayStringsBuilder<B, K>, K> {

    private final Context context;
    /**
     * Holds only strings passed to setString with a non-null value.
     */
    private final Map<K, String> strings = new HashMap<>();

    protected OverlayStringsBuilder(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Sets the string for the key; a null value leaves the string that is there.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    protected B setString(@NonNull K key, @Nullable String value) {
        if (value != null) {
            strings.put(key, value);
        }
        // This cast holds only while each subclass passes its own type as B.
        return (B) this;
    }

    @NonNull
    protected String getString(@StringRes int stringRes) {
        return context.getString(stringRes);
    }

    /**
     * Null for a key never set with a non-null value.
     */
    protected String getString(@NonNull K key) {
        return strings.get(key);
    }
}
