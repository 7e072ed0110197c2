/*
 * Draws a viewfinder over the camera. Each draw dims the four bands around the scan rectangle with
 * the overlay paint and strokes an L-shaped hook at each of the rectangle's corners, in a colour
 * picked by the error flag. Each setter stores its value and invalidates the view, so the next
 * draw uses it. The overlay stays transparent until setOverlayColor is called.
 */
package com.microblink.blinkcard.view.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws corner hooks around the scan rectangle and fills what lies outside it with the overlay
 * colour. Until a rectangle is set, the view's own bounds are the scan rectangle.
 */
public class RectangleViewfinder extends View {

    /**
     * Shortest time in ms that an error is shown for.
     */
    public static final long ERROR_ANIMATION_DURATION = 1000L;

    private final Paint hookPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Path hookPath = new Path();
    private final Rect bounds = new Rect();
    private final float hookWidth;

    @ColorInt
    private int defaultHookColor = Color.WHITE;
    @ColorInt
    private int errorHookColor = Color.RED;

    @Nullable
    private Rect scanRect;
    /**
     * Set by onError and cleared by clearError. In onDraw it only picks the hook colour.
     */
    boolean inError = false;

    public RectangleViewfinder(@NonNull Context context) {
        this(context, null);
    }

    public RectangleViewfinder(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, so at density 2.0 the stroke is 8 px wide.
        hookWidth = 4 * getResources().getDisplayMetrics().density;
        hookPaint.setStyle(Paint.Style.STROKE);
        hookPaint.setStrokeWidth(hookWidth);
        overlayPaint.setColor(Color.TRANSPARENT);
    }

    public void setDefaultHookColor(@ColorInt int defaultHookColor) {
        this.defaultHookColor = defaultHookColor;
        invalidate();
    }

    public void setErrorHookColor(@ColorInt int errorHookColor) {
        this.errorHookColor = errorHookColor;
        invalidate();
    }

    public void setOverlayColor(@ColorInt int overlayColor) {
        overlayPaint.setColor(overlayColor);
        invalidate();
    }

    public void setScanRect(@Nullable Rect scanRect) {
        this.scanRect = scanRect;
        invalidate();
    }

    public void onError() {
        inError = true;
        invalidate();
    }

    public void clearError() {
        inError = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Refreshed on every draw, so the fallback rectangle follows the view's current size.
        bounds.set(0, 0, width, height);
        Rect rect = scanRect != null ? scanRect : bounds;

        // Four bands cover everything outside the rectangle without overlap: full-width bands
        // above and below it, and side bands only between its top and bottom. For a 1000x2000 view
        // and rect (100, 500, 900, 1500), they are 1000x500 twice and 100x1000 twice.
        canvas.drawRect(0, 0, width, rect.top, overlayPaint);
        canvas.drawRect(0, rect.bottom, width, height, overlayPaint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, overlayPaint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, overlayPaint);

        // the hooks lie inside the rectangle, each arm a sixth of its shorter side
        float half = hookWidth / 2f;
        // A stroke is centred on its path, so insetting by half its width keeps the whole stroke
        // inside the rectangle.
        float left = rect.left + half;
        float top = rect.top + half;
        float right = rect.right - half;
        float bottom = rect.bottom - half;
        // For an 800x1000 rectangle, each arm is 800 / 6, about 133 px.
        float arm = Math.min(rect.width(), rect.height()) / 6f;

        hookPath.reset();
        // Each moveTo starts a separate subpath, so no line joins one hook to the next. Each hook
        // runs from one arm's end to the corner, then to the other arm's end.
        hookPath.moveTo(left, top + arm);
        hookPath.lineTo(left, top);
        hookPath.lineTo(left + arm, top);
        hookPath.moveTo(right - arm, top);
        hookPath.lineTo(right, top);
        hookPath.lineTo(right, top + arm);
        hookPath.moveTo(right, bottom - arm);
        hookPath.lineTo(right, bottom);
        hookPath.lineTo(right - arm, bottom);
        hookPath.moveTo(left + arm, bottom);
        hookPath.lineTo(left, bottom);
        hookPath.lineTo(left, bottom - arm);

        hookPaint.setColor(inError ? errorHookColor : defaultHookColor);
        canvas.drawPath(hookPath, hookPaint);
    }
}
