/*
 * Checks that every layout id published as a public static int on Layouts, plus the two camera
 * overlay layouts, inflates under Robolectric into at least one view.
 */
package com.microblink.blinkcard.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.microblink.blinkcard.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutIdInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> ids = new ArrayList<>();
        // getFields returns only public fields, and getInt(null) works only on static ones, so
        // every public field of Layouts must be a static int.
        for (Field field : Layouts.class.getFields()) {
            ids.add(field.getInt(null));
        }
        // Pins the count at 11, so adding or removing a field of Layouts makes this fail.
        assertEquals(11, ids.size());
        // the camera overlays, which have no field
        ids.add(R.layout.mb_blinkcard_default_camera_overlay);
        ids.add(R.layout.mb_blinkcard_default_camera_overlay_with_status);

        for (int id : ids) {
            // Each id gets a fresh parent, and inflate attaches the result to it, so the child
            // count shows what that one layout produced.
            FrameLayout parent = new FrameLayout(activity);
            LayoutInflater.from(activity).inflate(id, parent, true);
            // The resource name is the failure message, so a failing layout is named in the
            // report.
            assertTrue(activity.getResources().getResourceName(id), parent.getChildCount() > 0);
        }
    }
}
