/*
 * Starts an activity under Robolectric that builds a ScanLineOverlayView with default strings,
 * shows its layout, wires a torch controller and a manual-entry listener, and signals that
 * first-side scanning began. The test then prints the instruction text and whether the back,
 * torch, manual entry and ad views are visible. All of this happens in onCreate, so the views are
 * in place by the time setup() returns.
 */
package com.microblink.blinkcard.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui.ScanLineOverlayStrings;
import com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui.ScanLineOverlayView;
import com.microblink.blinkcard.library.R;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part in showing the scan-line overlay, started under Robolectric, which hosts the
 * activity in place of a device; it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLineOverlayExample {

    public static class ScanActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ScanLineOverlayStrings strings = new ScanLineOverlayStrings.Builder(this).build();
            ScanLineOverlayView overlay = new ScanLineOverlayView(true, true, strings, 0);
            // createLayout gets a fresh FrameLayout as parent, and its result becomes the whole
            // content view.
            setContentView(overlay.createLayout(this, new FrameLayout(this)));
            overlay.createTorchController(new RecognizerRunnerView());
            overlay.onFirstSideScanStarted();
            overlay.enableManualEntryButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("manual entry chosen");
                }
            });
        }
    }

    @Test
    public void showScreen() {
        Activity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Running the queued main-thread tasks lets any work the overlay posted finish before the
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();

        TextSwitcher instructions = activity.findViewById(R.id.scanInstructionsTv);
        // Robolectric's ViewAnimator shadow keeps its own displayed index, so TextSwitcher.setText
        // always writes the new text into the second child
        System.out.println("instructions: " + ((TextView) instructions.getChildAt(1)).getText());
        System.out.println("back button: " + shown(activity, R.id.defaultBackButton));
        System.out.println("torch button: " + shown(activity, R.id.defaultTorchButton));
        TextView manualEntry = activity.findViewById(R.id.manual_entry);
        // The button's label is printed next to its visibility, so the text taken from the strings
        // shows as well.
        System.out.println("manual entry button (" + manualEntry.getText() + "): " + shown(activity, R.id.manual_entry));
        System.out.println("ad image: " + shown(activity, R.id.mbAdImg));
    }

    private static String shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both print as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "visible" : "hidden";
    }
}
