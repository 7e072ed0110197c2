package com.microblink.blinkcard.fragment.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * Reads an overlay's drawables and text appearances from a style: the given one, or the default
 * style when none is given.
 */
public abstract class OverlayResources {

    /**
     * Read once in the constructor and kept for the overlay's lifetime. The getters index into
     * this array.
     */
    private final TypedArray attributes;

    /**
     * @param style           style to read from, or 0 for the default style
     * @param defaultStyleRes the overlay's default style
     */
    protected OverlayResources(@NonNull Context context, @StyleRes int style, @StyleRes int defaultStyleRes) {
        // A style of 0 selects the default style. getStyleableIds runs here, inside this
        // constructor, so it must not read fields of a subclass, which are not set yet.
        attributes = context.obtainStyledAttributes(style != 0 ? style : defaultStyleRes, getStyleableIds());
    }

    /**
     * @return the attributes of the overlay's styleable; indices passed to the getters point into it
     */
    @NonNull
    protected abstract int[] getStyleableIds();

    @Nullable
    protected Drawable getDrawable(int index) {
        // Null when the style leaves the attribute unset.
        return attributes.getDrawable(index);
    }

    @StyleRes
    protected int getTextAppearance(int index) {
        // 0 when the attribute is unset or holds no resource reference.
        return attributes.getResourceId(index, 0);
    }
}
