/*
 * Drives ScanLineOverlayView through a scan under Robolectric with the choreographer paused. Time
 * moves only as the tests move the main looper's clock, by single frames or by set times. The
 * tests check the instruction text, the scan line, the flip card, the back and torch buttons, and
 * the snackbar. Each test builds its own overlay through create, so no state is shared between
 * tests.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus;
import com.microblink.blinkcard.fragment.overlay.components.FlipManager;
import com.microblink.blinkcard.library.R;
import com.microblink.blinkcard.view.recognition.DetectionStatus;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;
import com.microblink.blinkcard.view.viewfinder.RectangleViewfinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that System.currentTimeMillis() in the overlay follows Robolectric's clock
@Config(instrumentedPackages = "com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui")
public class ScanLineOverlayViewTest {

    /**
     * Records the back press instead of finishing, so a test can see that the back button reached
     * the activity.
     */
    public static class BackRecordingActivity extends Activity {
        boolean backPressed = false;

        @Override
        public void onBackPressed() {
            backPressed = true;
        }
    }

    private BackRecordingActivity activity;
    private ScanLineOverlayView overlay;
    private ViewGroup layout;

    @Before
    public void setUp() {
        // paused, so that idling does not run an animation to its end and move the clock with it
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(BackRecordingActivity.class).setup().get();
    }

    private void create(boolean backButton, boolean snackbarOnTorch) {
        // Builds the overlay with default strings, then attaches its layout as the activity's
        // content before the first frame runs.
        overlay = new ScanLineOverlayView(backButton, snackbarOnTorch,
                new ScanLineOverlayStrings.Builder(activity).build(), 0);
        layout = overlay.createLayout(activity, new FrameLayout(activity));
        activity.setContentView(layout);
        idle();
    }

    // one frame: with the choreographer paused, frames pass only as the clock moves
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /**
     * Moves the clock by ms and runs whatever falls due in that time, such as delayed posts and
     * animation end actions.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String instructions() {
        TextSwitcher switcher = layout.findViewById(R.id.scanInstructionsTv);
        // Robolectric's ViewAnimator shadow keeps its own displayed index, so TextSwitcher.setText
        // always writes the new text into the second child
        return ((TextView) switcher.getChildAt(1)).getText().toString();
    }

    private View view(int id) {
        return layout.findViewById(id);
    }

    @Test
    public void scanFlow() {
        create(true, true);
        View scanLine = view(R.id.scanLineImg);
        // Before any scan event, the front-side instruction and the mbAdImg view are already
        // shown.
        assertEquals(activity.getString(R.string.mb_instructions_scan_front_side), instructions());
        assertEquals(View.VISIBLE, view(R.id.mbAdImg).getVisibility());

        overlay.onFirstSideScanStarted();
        idle();
        assertEquals(View.VISIBLE, scanLine.getVisibility());
        assertNotNull(scanLine.getAnimation());

        // An error hides the scan line and replaces the instruction with the matching message.
        overlay.onCardDetectionUpdate(DetectionStatus.CAMERA_TOO_HIGH);
        idle();
        assertEquals(activity.getString(R.string.mb_error_camera_high), instructions());
        assertEquals(View.INVISIBLE, scanLine.getVisibility());

        // an error is shown for at least its minimum time
        overlay.onCardDetectionUpdate(DetectionStatus.SUCCESS);
        idle();
        assertEquals(activity.getString(R.string.mb_error_camera_high), instructions());
        // After ERROR_ANIMATION_DURATION has passed, a new SUCCESS update is sent. The test does
        // not rely on the earlier one being replayed.
        advance(RectangleViewfinder.ERROR_ANIMATION_DURATION);
        overlay.onCardDetectionUpdate(DetectionStatus.SUCCESS);
        idle();
        assertEquals(activity.getString(R.string.mb_instructions_scan_front_side), instructions());
        assertEquals(View.VISIBLE, scanLine.getVisibility());

        overlay.onSecondSideScanStarted();
        idle();
        assertEquals(activity.getString(R.string.mb_instructions_flip_card), instructions());
        assertEquals(View.VISIBLE, view(R.id.flipCardView).getVisibility());
        // Twice the flip time covers the flip and anything scheduled to follow it. By then the
        // instruction is a single tab rather than empty text, and the flip frame is invisible
        // again, as FlipManager's end action leaves it.
        advance(2 * FlipManager.FLIP_DURATION_MS);
        assertEquals("\t", instructions());
        assertEquals(View.INVISIBLE, view(R.id.flipCardView).getVisibility());

        // On the second side, a successful frame leaves the instruction unchanged, while a failed
        // field identification shows the card-not-fully-visible message.
        overlay.onFrameProcessingStatus(BlinkCardProcessingStatus.Success);
        idle();
        assertEquals("\t", instructions());
        overlay.onFrameProcessingStatus(BlinkCardProcessingStatus.FieldIdentificationFailed);
        idle();
        assertEquals(activity.getString(R.string.mb_blinkcard_card_not_fully_visible), instructions());

        // Pausing hides the scan line, and resuming shows it again.
        overlay.onScanningPaused();
        idle();
        assertEquals(View.INVISIBLE, scanLine.getVisibility());
        overlay.onScanningResumed();
        idle();
        assertEquals(View.VISIBLE, scanLine.getVisibility());
    }

    @Test
    public void backAndTorchButtons() {
        create(true, false);
        view(R.id.defaultBackButton).performClick();
        assertTrue(activity.backPressed);

        // Read with style 0 only so their drawables can be compared with the torch button's.
        // Drawables loaded from one resource share a constant state.
        ScanLineOverlayResources resources = new ScanLineOverlayResources(activity, 0);
        RecognizerRunnerView camera = new RecognizerRunnerView();
        // Wires the torch button to this camera view, so that each click flips both the torch and
        // the button's drawable.
        overlay.createTorchController(camera);
        ImageView torch = (ImageView) view(R.id.defaultTorchButton);
        assertEquals(View.VISIBLE, torch.getVisibility());
        torch.performClick();
        assertTrue(camera.isTorchOn());
        assertSame(resources.torchOnDrawable.getConstantState(), torch.getDrawable().getConstantState());
        torch.performClick();
        assertFalse(camera.isTorchOn());
        assertSame(resources.torchOffDrawable.getConstantState(), torch.getDrawable().getConstantState());

        // the snackbar shows on torch only when asked for
        overlay.onTorchStateChanged(true);
        // Child 0 is the snackbar switcher's hidden child, and child 1 is the message.
        assertEquals(0, ((ViewSwitcher) view(R.id.snackbarViewSwitcher)).getDisplayedChild());
    }

    @Test
    public void withoutBackButtonBothButtonsAreGone() {
        create(false, false);
        // Without the back button, the torch button is gone as well.
        assertEquals(View.GONE, view(R.id.defaultBackButton).getVisibility());
        assertEquals(View.GONE, view(R.id.defaultTorchButton).getVisibility());
        // Passes as long as creating the torch controller for a gone button does not throw.
        overlay.createTorchController(new RecognizerRunnerView());
    }

    @Test
    public void manualEntryAndGlareSnackbar() {
        create(true, true);
        View manualEntry = view(R.id.manual_entry);
        ViewSwitcher snackbar = (ViewSwitcher) view(R.id.snackbarViewSwitcher);
        assertEquals(View.GONE, manualEntry.getVisibility());
        assertEquals(activity.getString(R.string.mb_manual_entry), ((TextView) manualEntry).getText().toString());

        // An array, so the anonymous listener can change the count.
        final int[] clicks = {0};
        overlay.enableManualEntryButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        assertEquals(View.VISIBLE, manualEntry.getVisibility());
        manualEntry.performClick();
        assertEquals(1, clicks[0]);

        overlay.onTorchStateChanged(true);
        assertEquals(1, snackbar.getDisplayedChild());
        assertEquals(activity.getString(R.string.mb_blink_card_glare),
                ((TextView) snackbar.getCurrentView()).getText().toString());
        // While the glare snackbar shows, clicks on manual entry do not reach the listener. Once
        // it hides, they do again.
        manualEntry.performClick();
        assertEquals(1, clicks[0]);

        overlay.onTorchStateChanged(false);
        assertEquals(0, snackbar.getDisplayedChild());
        manualEntry.performClick();
        assertEquals(2, clicks[0]);

        // Disabling hides the manual entry button once more.
        overlay.disableManualEntryButton();
        assertEquals(View.GONE, manualEntry.getVisibility());
    }
}
