/*
 * Loads the drawables and text appearances used by the scan line overlay from the
 * BlinkCardScanLineOverlay styleable. The theme attribute passed in comes first, and
 * MB_default_scan_line_overlay_style is the fallback, both handed to the OverlayResources base
 * class. Each value is read once in the constructor into a package-private final field.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.microblink.blinkcard.fragment.overlay.OverlayResources;
import com.microblink.blinkcard.library.R;

class ScanLineOverlayResources extends OverlayResources{
    final Drawable torchOnDrawable;
    final Drawable torchOffDrawable;
    final Drawable exitScanDrawable;
    final Drawable glareWarningBackgroundDrawable;
    @StyleRes
    final int instructionsTextAppearance;
    @StyleRes
    final int glareWarningTextAppearance;

    ScanLineOverlayResources(final Context context,
                             @StyleRes final int defStyleAttr) {
        // The base class needs getStyleableIds to know which attribute set to resolve. The
        // getDrawable and getTextAppearance calls below use indexes into that same set.
        super(context, defStyleAttr, R.style.MB_default_scan_line_overlay_style);
        torchOnDrawable = getDrawable(R.styleable.BlinkCardScanLineOverlay_mb_torchOnDrawable);
        torchOffDrawable = getDrawable(R.styleable.BlinkCardScanLineOverlay_mb_torchOffDrawable);
        exitScanDrawable = getDrawable(R.styleable.BlinkCardScanLineOverlay_mb_exitScanDrawable);
        glareWarningBackgroundDrawable = getDrawable(R.styleable.BlinkCardScanLineOverlay_mb_glareWarningBackgroundDrawable);
        instructionsTextAppearance = getTextAppearance(R.styleable.BlinkCardScanLineOverlay_mb_instructionsTextAppearance);
        glareWarningTextAppearance = getTextAppearance(R.styleable.BlinkCardScanLineOverlay_mb_glareWarningTextAppearance);
    }

    @NonNull
    @Override
    protected int[] getStyleableIds() {
        return R.styleable.BlinkCardScanLineOverlay;
    }
}
