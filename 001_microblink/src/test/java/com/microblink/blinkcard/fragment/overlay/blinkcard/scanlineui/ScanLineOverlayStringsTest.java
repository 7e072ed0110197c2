/*
 * Checks that ScanLineOverlayStrings.Builder falls back to the library's string resources for
 * messages it is not given and keeps the ones it is given. It also checks that writing to a Parcel
 * and reading back puts each message into its own field.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Parcel;

import com.microblink.blinkcard.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanLineOverlayStringsTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void defaultsAndSetValues() {
        ScanLineOverlayStrings strings = new ScanLineOverlayStrings.Builder(activity)
                .setGlareMessage("Too bright")
                .setManualEntryMessage(null)
                .build();
        assertEquals(activity.getString(R.string.mb_instructions_scan_front_side), strings.frontSideInstructions);
        assertEquals(activity.getString(R.string.mb_instructions_flip_card), strings.flipCardInstructions);
        assertEquals("Too bright", strings.glareMessage);
        // a null value leaves the default
        assertEquals(activity.getString(R.string.mb_manual_entry), strings.manualEntryMessage);
    }

    @Test
    public void parcelKeepsEachMessageInItsPlace() {
        // Four distinct values, so a reader that swaps any two fields fails an assertion.
        ScanLineOverlayStrings strings = new ScanLineOverlayStrings.Builder(activity)
                .setFrontSideInstructions("front")
                .setFlipCardInstructions("flip")
                .setGlareMessage("glare")
                .setManualEntryMessage("manual")
                .build();
        Parcel parcel = Parcel.obtain();
        strings.writeToParcel(parcel, 0);
        // Rewinds the parcel so the creator reads from the start of what was just written.
        parcel.setDataPosition(0);
        ScanLineOverlayStrings read = ScanLineOverlayStrings.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("front", read.frontSideInstructions);
        assertEquals("flip", read.flipCardInstructions);
        assertEquals("glare", read.glareMessage);
        assertEquals("manual", read.manualEntryMessage);
    }
}
