/*
 * Checks that SimpleRectangleView outlines each given rectangle in white on a 200 by 200 canvas
 * and draws nothing once the rectangles are set to null.
 */
package com.microblink.blinkcard.view.viewfinder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleRectangleViewTest {

    /**
     * Measure and layout come first so the view has a size before it is drawn into the bitmap.
     */
    private static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsEachRectangleAndNothingForNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleRectangleView view = new SimpleRectangleView(activity);

        view.setRectangles(new Rect[]{new Rect(20, 20, 80, 80), new Rect(100, 100, 180, 160)});
        Bitmap bitmap = draw(view);
        // (20,50) lies on the first rectangle's left edge and (140,160) on the second's bottom
        // edge; (50,50) inside the first and (90,90) between the two stay transparent, so only
        // outlines are drawn.
        assertEquals(Color.WHITE, bitmap.getPixel(20, 50));
        assertEquals(Color.WHITE, bitmap.getPixel(140, 160));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(90, 90));

        // Null is accepted and clears what was drawn before.
        view.setRectangles(null);
        bitmap = draw(view);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(20, 50));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(140, 160));
    }
}
