/*
 * Lays out ScanLineViewfinder at 400 by 800 and checks that startScan runs an endlessly repeating
 * scan-line sweep whose duration follows the view height. It also checks that error state hides
 * the line and flags the inner RectangleViewfinder, and that each startScan installs a fresh
 * animation. The animation is driven by hand through getTransformation with an explicit start
 * time, so positions are checked without a running clock.
 */
package com.microblink.blinkcard.view.viewfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.microblink.blinkcard.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanLineViewfinderTest {

    private ScanLineViewfinder viewfinder;
    private RectangleViewfinder rectangle;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        viewfinder = new ScanLineViewfinder(activity);
        viewfinder.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        viewfinder.layout(0, 0, 400, 800);
        // The inner rectangle is looked up by id so its inError flag can be asserted.
        rectangle = viewfinder.findViewById(R.id.cameraOverlay);
    }

    @Test
    public void scanLineSweepsDownAndUpAndHidesOnError() {
        viewfinder.startScan();
        Animation animation = viewfinder.scanLineImage.getAnimation();
        assertEquals(View.VISIBLE, viewfinder.scanLineImage.getVisibility());
        float density = viewfinder.getResources().getDisplayMetrics().density;
        // At density 1 the 800 px height gives 1250 + 4.167 * 800, about 4583 ms.
        assertEquals((long) (1250f + 4.167f * (800 / density)), animation.getDuration());
        assertEquals(Animation.INFINITE, animation.getRepeatCount());

        // one pass goes from the top down to the bottom and back up
        float top = viewfinder.startY;
        // The line can move only by the view height minus its own height, which keeps it inside
        // the view.
        float travel = 800 - viewfinder.scanLineImage.getMeasuredHeight();
        animation.setStartTime(0);
        // A quarter of the period is half way down, half the period is the bottom, and just before
        // the end it is back at the top, each within 1 px.
        animation.getTransformation(animation.getDuration() / 4, new Transformation());
        assertEquals(top + travel / 2, viewfinder.scanLineImage.getY(), 1f);
        animation.getTransformation(animation.getDuration() / 2, new Transformation());
        assertEquals(top + travel, viewfinder.scanLineImage.getY(), 1f);
        animation.getTransformation(animation.getDuration() - 1, new Transformation());
        assertEquals(top, viewfinder.scanLineImage.getY(), 1f);

        viewfinder.showError();
        assertEquals(View.INVISIBLE, viewfinder.scanLineImage.getVisibility());
        assertTrue(rectangle.inError);

        viewfinder.clearError();
        assertEquals(View.VISIBLE, viewfinder.scanLineImage.getVisibility());
        assertFalse(rectangle.inError);

        viewfinder.stopScan();
        assertEquals(View.INVISIBLE, viewfinder.scanLineImage.getVisibility());
    }

    @Test
    public void restartRunsANewAnimation() {
        viewfinder.startScan();
        Animation first = viewfinder.scanLineImage.getAnimation();
        first.setStartTime(0);
        // Advancing to 10 ms marks the first animation as started, so an unstarted one after the
        // second startScan shows it was replaced, not reused.
        first.getTransformation(10, new Transformation());
        viewfinder.startScan();
        assertTrue(first != viewfinder.scanLineImage.getAnimation());
        assertFalse(viewfinder.scanLineImage.getAnimation().hasStarted());
    }
}
