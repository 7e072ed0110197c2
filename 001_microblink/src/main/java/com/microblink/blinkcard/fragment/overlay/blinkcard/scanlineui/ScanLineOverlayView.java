/*
 * Builds and drives the card-scanning overlay: createLayout inflates the layout and wires the
 * status text, viewfinder, scan-line animator, flip view, torch, back and manual-entry buttons and
 * glare snackbar, and the scanning callbacks then update them. Callbacks may arrive off the main
 * thread, so view work is posted to mainHandler. Detection and processing results go through
 * postUiState, which rate-limits switches between ScanLineUiState values and then has applyUiState
 * redraw the status text and viewfinder error. createLayout must run before the other callbacks,
 * since it creates the views and the resources they read.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.microblink.blinkcard.entities.recognizers.blinkcard.BlinkCardProcessingStatus;
import com.microblink.blinkcard.fragment.overlay.blinkcard.BlinkCardOverlayLayout;
import com.microblink.blinkcard.fragment.overlay.blinkcard.BlinkCardOverlayView;
import com.microblink.blinkcard.fragment.overlay.components.FlipManager;
import com.microblink.blinkcard.fragment.overlay.components.TorchController;
import com.microblink.blinkcard.fragment.overlay.components.snackbar.SnackbarManager;
import com.microblink.blinkcard.fragment.overlay.components.statusmsg.StatusTextManager;
import com.microblink.blinkcard.fragment.overlay.components.statusmsg.StatusTextStyler;
import com.microblink.blinkcard.library.R;
import com.microblink.blinkcard.recognition.Right;
import com.microblink.blinkcard.recognition.RightsManager;
import com.microblink.blinkcard.view.animation.DefaultScanLineAnimator;
import com.microblink.blinkcard.view.animation.ScanLineAnimator;
import com.microblink.blinkcard.view.recognition.DetectionStatus;
import com.microblink.blinkcard.view.recognition.RecognizerRunnerView;
import com.microblink.blinkcard.view.viewfinder.ScanLineViewfinder;

public class ScanLineOverlayView implements BlinkCardOverlayView {

    /**
     * All view updates are funnelled through this main-looper handler, so callers on other threads
     * never touch views directly.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    // UI components
    private TextView manualEntryButton;
    private ImageView torchButton;
    private StatusTextManager statusTextManager;
    private ScanLineAnimator scanLineAnimator;
    private ScanLineViewfinder viewfinder;
    FlipManager flipManager;
    private SnackbarManager snackbarManager;
    /**
     * Set by createLayout; later read for dimension resources when animating the manual-entry
     * button.
     */
    private Context activity;

    // overlay state
    boolean frontSideActive = true;
    /**
     * Remembered so the deferred runnable in createLayout can show the button again on a freshly
     * built layout.
     */
    private boolean manualEntryEnabled = false;
    /**
     * The wrapped listener from enableManualEntryButton, reattached when the layout is rebuilt.
     */
    private View.OnClickListener pendingManualEntryListener = null;

    // rate limiting of UI updates
    private volatile long lastStateChangeTimeMs = 0;

    // overlay configuration
    private final boolean backButtonEnabled;
    private final boolean showSnackbarOnTorch;
    /**
     * May be null from the constructor; createLayout then replaces it with strings built from the
     * activity.
     */
    private ScanLineOverlayStrings strings;

    @StyleRes private final int themeResId;
    private ScanLineOverlayResources resources;

    /**
     * Only stores configuration; the theme resource is resolved into drawables and text
     * appearances later, in createLayout.
     */
    public ScanLineOverlayView(boolean shouldDisplayBackButton, boolean snackbarOnTorch, @NonNull ScanLineOverlayStrings overlayStrings, @StyleRes int themeResId) {
        backButtonEnabled = shouldDisplayBackButton;
        showSnackbarOnTorch = snackbarOnTorch;
        strings = overlayStrings;
        this.themeResId = themeResId;
    }

    /**
     * Needs resources to be set already, which is why createLayout calls it after creating them.
     */
    private void setupSnackbar(View view) {
        ViewSwitcher viewSwitcher = view.findViewById(R.id.snackbarViewSwitcher);

        snackbarManager = new SnackbarManager(viewSwitcher, strings.glareMessage, resources.glareWarningBackgroundDrawable, new StatusTextStyler() {
            @Override
            public void applyStyle(@NonNull TextView statusTextView) {
                statusTextView.setLineSpacing(4, 1f);
                statusTextView.setTextAppearance(statusTextView.getContext(), resources.glareWarningTextAppearance);
            }
        });
    }

    /**
     * On the back side, outside the flip animation, the text is a single tab character instead of
     * instructions.
     */
    private String currentStatusText() {
        if (uiState == ScanLineUiState.FLIP_ANIMATION) {
            return strings.flipCardInstructions;
        } else {
            return frontSideActive ? strings.frontSideInstructions : "\t";
        }
    }

    /**
     * Volatile because it is read on the calling thread in postUiState and written on the main
     * thread.
     */
    private volatile ScanLineUiState uiState = ScanLineUiState.SCANNING;

    /**
     * Timestamps with the call time, not the time the posted runnable runs. Example: current state
     * ERROR_MOVE_FARTHER changed at t=1000; a SCANNING request made at t=1000+d is applied only if
     * d is at least that error's minDurationMs, otherwise it is dropped, not retried.
     */
    private void postUiState(final ScanLineUiState newState) {
        final long now = System.currentTimeMillis();

        // A repeated state only refreshes lastStateChangeTimeMs, so an error that keeps being
        // reported keeps postponing any change away from it.
        if (newState == uiState) {
            lastStateChangeTimeMs = now;
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // FLIP_ANIMATION skips the minimum-duration check so the flip prompt always
                // appears, even over an error that is still held.
                if (now - lastStateChangeTimeMs >= uiState.minDurationMs || newState == ScanLineUiState.FLIP_ANIMATION) {
                    uiState = newState;
                    lastStateChangeTimeMs = now;
                    applyUiState();
                }
            }
        });
    }

    /**
     * Reads the volatile state once so both the text and the viewfinder use the same snapshot.
     */
    void applyUiState() {
        ScanLineUiState state = uiState;
        if (state.isError) {
            statusTextManager.updateStatusImmediately(state.errorMessage);
            viewfinder.showError();
        } else {
            statusTextManager.updateStatusImmediately(currentStatusText());
            viewfinder.clearError();
        }
    }

    @NonNull
    @Override
    public ViewGroup createLayout(@NonNull final Activity activity, @NonNull ViewGroup cameraOverlay) {
        this.activity = activity;

        if (strings == null) {
            strings = new ScanLineOverlayStrings.Builder(activity).build();
        }

        // Created before setupSnackbar and createTorchController, both of which read drawables and
        // text appearances from it.
        resources = new ScanLineOverlayResources(activity, themeResId);

        BlinkCardOverlayLayout layout = new BlinkCardOverlayLayout(this.activity);

        statusTextManager = new StatusTextManager(
                layout.findViewById(R.id.scanInstructionsTv),
                new StatusTextStyler.Default(resources.instructionsTextAppearance),
                R.anim.mb_blinkcard_instructions_right_out,
                R.anim.mb_blinkcard_instructions_left_in);
        statusTextManager.setShouldAnimate(true);

        statusTextManager.setSimultaneouslyStartAnimations(true);

        flipManager = new FlipManager(layout.findViewById(R.id.flipCardView));

        viewfinder = layout.findViewById(R.id.scan_frame_layout);

        // The production overlay badge is shown unless the license is valid and also grants the
        // right to remove it.
        if (!(RightsManager.isLicenseValid()
                && RightsManager.isAllowed(Right.ALLOW_REMOVE_PRODUCTION_OVERLAY))) {
            layout.setMicroblinkAdVisibility(View.VISIBLE);
        }

        scanLineAnimator = new DefaultScanLineAnimator(viewfinder);

        layout.findViewById(R.id.top_buttons_container)
                .setFitsSystemWindows(backButtonEnabled);

        final ImageView defaultBackButton = layout.findViewById(R.id.defaultBackButton);
        if (!backButtonEnabled) {
            defaultBackButton.setVisibility(View.GONE);
        } else {
            defaultBackButton.setImageDrawable(resources.exitScanDrawable);
            defaultBackButton.setVisibility(View.VISIBLE);
            defaultBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        torchButton = layout.findViewById(R.id.defaultTorchButton);
        // The torch button's visibility follows backButtonEnabled as well; when disabled the field
        // is nulled, so createTorchController passes null to TorchController.setup.
        if (!backButtonEnabled) {
            torchButton.setVisibility(View.GONE);
            torchButton = null;
        } else {
            torchButton.setVisibility(View.VISIBLE);
        }

        View toolbarSpace = layout.findViewById(R.id.toolbarSpace);
        if (toolbarSpace != null) {
            toolbarSpace.setVisibility(!backButtonEnabled ? View.VISIBLE : View.GONE);
        }

        manualEntryButton = layout.findViewById(R.id.manual_entry);
        manualEntryButton.setText(strings.manualEntryMessage);

        // initialize the snackbar
        setupSnackbar(layout);

        // restore the manual entry button and apply the current UI state on the main thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Deferred until after the layout is returned; re-shows the manual-entry button
                // and current state if they were set before this layout existed.
                if (manualEntryEnabled) {
                    manualEntryButton.setOnClickListener(pendingManualEntryListener);
                    animateAndShowManualEntryButton();
                }

                applyUiState();
            }
        });

        return layout;
    }

    /**
     * Depends on createLayout having run, because it reads torchButton and resources set there.
     */
    @Override
    @NonNull
    public TorchController createTorchController(@NonNull RecognizerRunnerView recognizerRunnerView) {
        TorchController torchController = new TorchController();
        torchController.setup(torchButton, recognizerRunnerView, resources.torchOffDrawable, resources.torchOnDrawable);
        return torchController;
    }

    @Override
    public void onFirstSideScanStarted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The status text is set directly here because postUiState does nothing visible
                // when the state is already SCANNING.
                frontSideActive = true;
                statusTextManager.updateStatusImmediately(currentStatusText());
                scanLineAnimator.onScanStart();
                postUiState(ScanLineUiState.SCANNING);
            }
        });
    }

    @Override
    public void onSecondSideScanStarted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frontSideActive = false;
                postUiState(ScanLineUiState.FLIP_ANIMATION);
                // The returned flip duration is reused as the delay before scanning resumes, so
                // SCANNING is requested only once the animation has finished.
                long flipDuration = flipManager.flipToBackSide();

                // delay the UI state change to SCANNING by the time it takes to complete flip animation
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postUiState(ScanLineUiState.SCANNING);
                    }
                }, flipDuration);
            }
        });
    }

    @Override
    public void onScanningPaused() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The animator exists only after createLayout, so a pause or resume arriving
                // earlier is ignored.
                if (scanLineAnimator != null) {
                    scanLineAnimator.onScanPause();
                }
            }
        });
    }

    @Override
    public void onScanningResumed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanLineAnimator != null) {
                    scanLineAnimator.onScanResume();
                }
            }
        });
    }

    /**
     * Returns early while the button is visible, so repeated calls neither restart the animation
     * nor replace the listener.
     */
    @Override
    public void enableManualEntryButton(final View.OnClickListener listener) {
        // already visible
        if (manualEntryButton.getVisibility() == View.VISIBLE) {
            return;
        }

        manualEntryEnabled = true;

        animateAndShowManualEntryButton();

        View.OnClickListener newListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are swallowed while the glare snackbar is shown.
                if (!snackbarManager.isSnackbarShown()) {
                    listener.onClick(v);
                }
            }
        };

        manualEntryButton.setOnClickListener(newListener);
        pendingManualEntryListener = newListener;
    }

    /**
     * Starts the button shifted down by the margin dimension and slides it to its resting position
     * over 500 ms with an overshoot; the animation starts on its own, without a start call.
     */
    public void animateAndShowManualEntryButton() {
        int fromHeight = (int) activity.getResources().getDimension(R.dimen.mb_margin_bottom_manual_entry_btn);
        manualEntryButton.setTranslationY(fromHeight);
        manualEntryButton.animate()
                .setInterpolator(new OvershootInterpolator())
                .translationY(0)
                .setDuration(500);
        manualEntryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableManualEntryButton() {
        manualEntryButton.setVisibility(View.GONE);
        // Clearing the flag stops the deferred restore in createLayout from showing the button
        // again.
        manualEntryEnabled = false;
    }

    @Override
    public void onTorchStateChanged(boolean isTorchOn) {
        // The snackbar is shown only when the torch turns on and the option is set; every other
        // case, including torch on with the option off, hides it.
        if (isTorchOn && showSnackbarOnTorch) {
            snackbarManager.showSnackbar();
        } else {
            snackbarManager.hideSnackbar();
        }
    }

    @Override
    public void onCardDetectionUpdate(DetectionStatus detectionStatus) {
        // Statuses that transition does not map return the current state, which postUiState treats
        // as a repeat and only refreshes the timestamp.
        postUiState(ScanLineUiState.transition(uiState, detectionStatus));
    }

    @Override
    public void onFrameProcessingStatus(BlinkCardProcessingStatus processingStatus) {
        // Only field identification failure changes the UI here; every other processing status is
        // ignored.
        if (processingStatus == BlinkCardProcessingStatus.FieldIdentificationFailed) {
            postUiState(ScanLineUiState.ERROR_CARD_NOT_FULLY_VISIBLE);
        }
    }
}
