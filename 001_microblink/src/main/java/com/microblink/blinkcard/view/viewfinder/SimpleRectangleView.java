/*
 * Draws rectangle outlines over whatever lies beneath it, for a viewfinder. The constructor builds
 * one white stroke paint. setRectangles stores the array and requests a redraw, and onDraw strokes
 * each stored rectangle in view coordinates.
 */
package com.microblink.blinkcard.view.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SimpleRectangleView extends View {

    private Paint paint = null;
    private Rect[] rectangles = null;

    public SimpleRectangleView(@NonNull Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // At 160 dpi this gives (160 + 79) / 80 = 2 pixels, and at 420 dpi 499 / 80 = 6.
        int strokeWidth = (dm.densityDpi + 79) / 80; // 1/80 inch, rounded up

        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Passing null leaves the next draw empty, which clears the outlines.
     */
    public void setRectangles(@Nullable Rect[] rectangles) {
        this.rectangles = rectangles;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The field is read once, so the loop uses a single array even if it is replaced
        // meanwhile.
        Rect[] rects = rectangles;
        if (rects != null) {
            for (Rect r : rects) {
                canvas.drawRect(r, paint);
            }
        }
    }
}
