/*
 * Lays out a BlinkCardOverlayLayout at fixed sizes under Robolectric. It checks the padding views
 * around the scan frame, the frame container's width and aspect ratio, and the bottom padding in
 * landscape.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import com.microblink.blinkcard.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BlinkCardOverlayLayoutTest {

    private Activity activity;
    private BlinkCardOverlayLayout layout;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh layout before each test, so one test's vertical-card setting does not carry into
        // the next.
        layout = new BlinkCardOverlayLayout(activity);
    }

    private void layOut(int width, int height) {
        // twice: the first pass sets the paddings that the second one applies
        for (int i = 0; i < 2; i++) {
            // Without requestLayout, measure could be skipped when the specs match the previous
            // pass.
            layout.requestLayout();
            layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, width, height);
        }
    }

    @Test
    public void verticalCardInPortrait() {
        layout.setIsForVerticalCard(true);
        // At 1000x2000 the frame container is 700 wide and each side padding is 150, since 150 +
        // 700 + 150 = 1000.
        layOut(1000, 2000);

        assertEquals(150, layout.findViewById(R.id.scanFramePaddingLeft).getWidth());
        assertEquals(150, layout.findViewById(R.id.scanFramePaddingRight).getWidth());
        View container = layout.findViewById(R.id.scan_frame_layout_container);
        TypedValue vertical = new TypedValue();
        activity.getResources().getValue(R.dimen.mb_aspect_ratio_card_vertical, vertical, true);
        assertEquals(700, container.getWidth());
        // The 0.01 tolerance allows for the height being rounded to whole pixels.
        assertEquals(vertical.getFloat(), container.getWidth() / (float) container.getHeight(), 0.01f);
    }

    @Test
    public void verticalCardSetAfterLayoutNarrowsTheFrame() {
        // Switching to a vertical card after a first layout must change the paddings on the next
        // layout, not only on a first one.
        layOut(1000, 2000);
        layout.setIsForVerticalCard(true);
        layOut(1000, 2000);

        assertEquals(150, layout.findViewById(R.id.scanFramePaddingLeft).getWidth());
        assertEquals(150, layout.findViewById(R.id.scanFramePaddingRight).getWidth());
    }

    @Test
    @Config(qualifiers = "land")
    public void bottomPaddingTakesManualEntryHeightInLandscape() {
        // The land qualifier loads the landscape resources, and the view is laid out wider than
        // tall to match.
        layOut(2000, 1000);

        int manualEntryHeight = layout.findViewById(R.id.manual_entry).getMeasuredHeight();
        // Keeps the test from passing when both heights are 0.
        assertTrue(manualEntryHeight > 0);
        assertEquals(manualEntryHeight, layout.findViewById(R.id.scanFramePaddingBottom).getHeight());
    }
}
