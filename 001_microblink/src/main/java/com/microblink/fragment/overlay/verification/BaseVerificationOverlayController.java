/*
 * Runs a scanning session on a RecognizerRunnerFragment as an ordered list of steps: a two-sided
 * document scan first, then an optional additional step with its own recognizer, camera and
 * overlay. Attaching to the fragment registers the lifecycle observer and camera listener.
 * Creating the view builds the step list and configures the RecognizerRunnerView, its metadata
 * callbacks, the points views, the step overlay container and the beep sound. Results come back
 * through firstSideRecognitionCallback and onScanningDone, which move the shared state
 * (currentStepIndex, documentSide, cameraType) forward through advanceToNextStep, reconfigureStep
 * and notifyStepStart. The step array must be built before resetState or any scan callback runs,
 * because they all index steps[currentStepIndex].
 */
package com.microblink.fragment.overlay.verification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.WorkerThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.microblink.entities.recognizers.HighResImagesBundle;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkid.CombinedRecognizer;
import com.microblink.entities.recognizers.blinkid.CombinedResult;
import com.microblink.entities.recognizers.framegrabber.FrameGrabberRecognizer;
import com.microblink.entities.recognizers.successframe.SuccessFrameGrabberRecognizer;
import com.microblink.fragment.LifecycleObserver;
import com.microblink.fragment.RecognizerRunnerFragment;
import com.microblink.fragment.overlay.ScanningOverlay;
import com.microblink.geometry.Rectangle;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.CurrentImageListener;
import com.microblink.image.DebugImageListener;
import com.microblink.image.highres.HighResImageWrapper;
import com.microblink.library.R;
import com.microblink.metadata.MetadataCallbacks;
import com.microblink.metadata.detection.FailedDetectionCallback;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.metadata.detection.points.PointsDetectionCallback;
import com.microblink.metadata.glare.GlareCallback;
import com.microblink.metadata.recognition.FirstSideRecognitionCallback;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.uisettings.BaseVerificationUISettings;
import com.microblink.view.BaseCameraEventsListener;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.ocrResult.OcrResultDotsView;
import com.microblink.view.recognition.HighResImageListener;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.points.IDisplayablePointsView;
import com.microblink.view.viewfinder.points.PointSetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for overlays which perform different set of scanning steps (verification steps).
 */
public abstract class BaseVerificationOverlayController implements ScanningOverlay, GlareCallback {

    /**
     * Bundle key for currentStepIndex. saveState writes it and the lifecycle observer's onCreate
     * reads it back.
     */
    private static final String STATE_CURRENT_STEP = "STATE_CURRENT_STEP";

    /**
     * Application context taken from the host activity on attach. Views, the beep sound and dialog
     * strings are all created from it later, so attach must come before view creation.
     */
    @NonNull
    protected Context context;

    /**
     * Source of the recognizer bundle, camera type, listeners, beep resource, dialog texts and the
     * high-res and legacy-camera flags.
     */
    private final BaseVerificationUISettings uISettings;

    // settings
    @Nullable
    private RecognizerBundle recognizerBundle;
    /**
     * Collects high-res frames captured after successful scans. reconfigureStep empties it
     * whenever it runs at step 0, so images from an abandoned attempt are dropped.
     */
    @NonNull
    protected HighResImagesBundle highResImagesBundle = new HighResImagesBundle();
    /**
     * When non-null, adds an ADDITIONAL step after the document scan and supplies that step's
     * recognizer, camera type, overlay and start listener.
     */
    private AdditionalStepConfiguration additionalStepConfiguration;
    private final ScanResultListener scanResultListener;
    private VerificationStepListener stepListener;
    /**
     * Main-looper handler. View updates triggered from callbacks are posted here, including the
     * overlay swap, the view recreation and the orientation updates.
     */
    protected Handler mHandler;
    private SoundPool soundPool;
    /**
     * -1 means no beep is loaded; playBeep does nothing in that case.
     */
    private int beepSoundId = -1;
    /**
     * ocrPointsView shows OCR_RESULT detections and mrtdPointsView shows MRTD_DETECTION
     * detections. Both are created in onRecognizerRunnerViewCreated and stay null before it.
     */
    private IDisplayablePointsView ocrPointsView, mrtdPointsView;

    /**
     * Fragment to which this overlay is currently attached to.
     */
    @Nullable
    protected RecognizerRunnerFragment fragment;
    @Nullable
    protected RecognizerRunnerView recognizerRunnerView;

    /**
     * Mirrors the fragment lifecycle and starts as DESTROYED. onCameraPreviewStarted sets metering
     * areas only while it is RESUMED.
     */
    @NonNull
    protected OverlayState overlayState;
    /**
     * When non-null, every bundle from createRecognizerBundle gets a FrameGrabberRecognizer bound
     * to this listener.
     */
    @Nullable
    private CurrentImageListener currentImageListener;
    /**
     * Steps in execution order; currentStepIndex points into this array. It is built in
     * onRecognizerRunnerViewCreated.
     */
    private VerificationStep[] steps;
    /**
     * Set to FIRST_SIDE only when a document bundle exists, so it stays null for a session with no
     * document step; the retry dialog checks for that null.
     */
    private DocumentSide documentSide;
    /**
     * documentCameraType comes from settings. cameraType is the camera the view was last
     * configured with, and reconfigureStep recreates the view when the next step needs a different
     * one.
     */
    private CameraType documentCameraType, cameraType;
    /**
     * Restored from saved state in onCreate and reset to 0 by the data-mismatch retry. It only
     * increases in advanceToNextStep, and never past steps.length - 1.
     */
    private int currentStepIndex;
    /**
     * Dialog deferred until the next onResume, which shows it once and clears the reference.
     */
    AlertDialog pendingDialog;
    /**
     * Full-size container holding the current step's overlay. It is added after both points views,
     * and reconfigureStep swaps its single child on a step change.
     */
    private FrameLayout stepOverlayContainer;

    /**
     * Lifecycle callbacks advance overlayState from DESTROYED. A null document bundle from
     * settings means no DOCUMENT_SCAN step will be built.
     */
    protected BaseVerificationOverlayController(@NonNull BaseVerificationUISettings uiSettings, @NonNull ScanResultListener scanResultListener) {
        this.overlayState = OverlayState.DESTROYED;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.uISettings = uiSettings;
        this.recognizerBundle = uiSettings.getDocumentRecognizerBundle();
        this.scanResultListener = scanResultListener;
        this.currentImageListener = uiSettings.getCurrentImageListener();
        this.documentCameraType = uiSettings.getCameraTypeForDocumentScan();
    }

    /**************************************************************
     * Getters/setters/checkers                                   *
     **************************************************************/

    @AnyThread
    public void setVerificationStepListener(@Nullable VerificationStepListener stepListener) {
        this.stepListener = stepListener;
    }

    /**************************************************************
     * Lifecycle methods                                          *
     **************************************************************/

    @Override
    public void onRecognizerRunnerFragmentAttached(@NonNull RecognizerRunnerFragment fragment, @NonNull Activity activity) {
        // Kept so that later dialogs, back-press dispatch and view recreation can reach the
        // fragment; onDestroy clears it.
        this.fragment = fragment;
        // disable splash screen on fragment
        this.fragment.setSplashScreenResourceId(0);
        // if usingFlagSecure application permission is set, secure this activity
        if (uISettings.getUsingFlagSecure(false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // make beep sound play on multimedia stream
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Application context, not the activity, is stored and later used to build the points
        // views, overlay container and SoundPool.
        this.context = activity.getApplicationContext();
        // Hooks the fragment's lifecycle and camera events into the observer and listener fields
        // declared below.
        this.fragment.registerLifecycleObserver(lifecycleObserver);
        this.fragment.setCameraEventsListener(cameraEventsListener);
    }

    /**
     * Keeps overlayState in step with the fragment, restores the step index, resets per-scan state
     * on resume and frees the sound pool on destroy.
     */
    private final LifecycleObserver lifecycleObserver = new LifecycleObserver() {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            // A restored fragment continues at the saved step; a missing key or a fresh start
            // begins at step 0. documentSide is not saved, so view creation resets it to
            // FIRST_SIDE.
            if (savedInstanceState != null) {
                currentStepIndex = savedInstanceState.getInt(STATE_CURRENT_STEP, 0);
            } else {
                currentStepIndex = 0;
            }
        }

        @Override
        public void onStart() {
            overlayState = OverlayState.STARTED;
        }

        @Override
        public void onResume() {
            overlayState = OverlayState.RESUMED;
            // A dialog queued while the overlay was not resumed is shown now, and the reference is
            // dropped so it appears only once.
            if (pendingDialog != null) {
                pendingDialog.show();
                pendingDialog = null;
            }
            // Clears recognizer state on every resume. A scan interrupted on the second side
            // starts again from the first side.
            resetState();
        }

        @Override
        public void onPause() {
            overlayState = OverlayState.STARTED;
        }

        @Override
        public void onStop() {
            overlayState = OverlayState.CREATED;
        }

        @Override
        public void onDestroy() {
            overlayState = OverlayState.DESTROYED;
            // Releases the beep resources; an IllegalStateException from release is ignored.
            // Resetting beepSoundId to -1 makes later playBeep calls do nothing.
            if (soundPool != null) {
                try {
                    soundPool.release();
                } catch (IllegalStateException ignore) {
                }
                soundPool = null;
                beepSoundId = -1;
            }
            // After this, onBackPressed, dialogs and view recreation can no longer reach a
            // fragment, so they must not run after destroy.
            BaseVerificationOverlayController.this.fragment = null;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Pushes the new host screen orientation to both points views. Both views are created
            // together with recognizerRunnerView, so a non-null view implies the runner view
            // exists.
            if (ocrPointsView != null) {
                ocrPointsView.setHostActivityOrientation(recognizerRunnerView.getHostScreenOrientation());
            }
            if (mrtdPointsView != null) {
                mrtdPointsView.setHostActivityOrientation(recognizerRunnerView.getHostScreenOrientation());
            }
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
            // Saves the step index and asks both bundles to save their state.
            saveState(bundle);
        }
    };

    /**
     * Forwards preview start to onCameraPreviewStarted and turns camera errors into a blocking
     * dialog. Preview stop and autofocus events are not used.
     */
    private final BaseCameraEventsListener cameraEventsListener = new BaseCameraEventsListener() {
        @Override
        public void onCameraPreviewStarted() {
            BaseVerificationOverlayController.this.onCameraPreviewStarted();
        }

        @Override
        public void onCameraPreviewStopped() {
            // currently ignored
        }

        @Override
        public void onError(Throwable exc) {
            // Uses the fragment's activity because a dialog needs an activity context. Cancel is
            // disabled, so OK is the only way out, and it sends a back press to the host activity.
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(R.string.mb_alert_title)
                    .setMessage(R.string.mb_cannot_open_camera_msg)
                    .setPositiveButton(R.string.mb_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }

        @Override
        public void onAutofocusFailed() {

        }

        @Override
        public void onAutofocusStarted(Rect[] rects) {

        }

        @Override
        public void onAutofocusStopped(Rect[] rects) {

        }
    };

    /**
     * Orientation flips are applied to the points views through mHandler, so the view updates run
     * on the main thread.
     */
    private final OnActivityFlipListener activityFlipListener = new OnActivityFlipListener() {
        @Override
        public void onActivityFlip() {
            if (recognizerRunnerView != null) {
                if (ocrPointsView != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ocrPointsView.setHostActivityOrientation(recognizerRunnerView.getHostScreenOrientation());
                        }
                    });
                }
                if (mrtdPointsView != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mrtdPointsView.setHostActivityOrientation(recognizerRunnerView.getHostScreenOrientation());
                        }
                    });
                }
            }
        }
    };

    /**
     * When detection fails, both points views are cleared so stale dots or corner points are not
     * left on screen.
     */
    private final FailedDetectionCallback failedDetectionCallback = new FailedDetectionCallback() {
        @Override
        public void onDetectionFailed() {
            clearPointsViews();
        }
    };

    private final PointsDetectionCallback pointsDetectionCallback = new PointsDetectionCallback() {
        @Override
        public void onPointsDetection(@NonNull final DisplayablePointsDetection displayablePointsDetection) {
            // Routes each detection to the view matching its points type. Any other type is
            // ignored.
            switch (displayablePointsDetection.getPointsType()) {
                case OCR_RESULT:
                    if (ocrPointsView != null) {
                        ocrPointsView.setDisplayablePointsDetection(displayablePointsDetection);
                    }
                    break;
                case MRTD_DETECTION:
                    if (mrtdPointsView != null) {
                        mrtdPointsView.setDisplayablePointsDetection(displayablePointsDetection);
                    }
                    break;
            }
        }
    };

    /**
     * Moves the document step from the first side to the second without changing the step index.
     * It acts only while the current step is DOCUMENT_SCAN on FIRST_SIDE.
     */
    private final FirstSideRecognitionCallback firstSideRecognitionCallback = new FirstSideRecognitionCallback() {
        @Override
        public void onFirstSideRecognitionFinished() {
            if (steps[currentStepIndex] == VerificationStep.DOCUMENT_SCAN && documentSide == DocumentSide.FIRST_SIDE) {
                // Pauses first so no further results arrive while the bundle is swapped. With
                // high-res capture on, the switch waits until the captured image has been added to
                // highResImagesBundle.
                recognizerRunnerView.pauseScanning();
                if (uISettings.isHighResSuccessFrameCaptureEnabled()) {
                    recognizerRunnerView.captureHighResImage(new HighResImageListener() {
                        @Override
                        public void onHighResImageAvailable(@NonNull HighResImageWrapper wrapper) {
                            highResImagesBundle.addImage(wrapper);

                            // beep
                            playBeep();

                            // advance to second side
                            documentSide = DocumentSide.SECOND_SIDE;

                            // reconfigure recognizers to scan second side of document
                            // without changing camera
                            recognizerRunnerView.reconfigureRecognizers(createRecognizerBundle(VerificationStep.DOCUMENT_SCAN));

                            // clear any resources that might be used by OCR view
                            clearPointsViews();
                            // notify about start of second side
                            notifyStepStart(true);

                            // Uses false, the same argument resumeScanning() passes on the second
                            // side, so continuing the scan keeps the first-side progress of the
                            // recognizers.
                            recognizerRunnerView.resumeScanning(false);
                        }
                    });
                } else {
                    // beep
                    playBeep();

                    // advance to second side
                    documentSide = DocumentSide.SECOND_SIDE;

                    // reconfigure recognizers to scan second side of document
                    // without changing camera
                    recognizerRunnerView.reconfigureRecognizers(createRecognizerBundle(VerificationStep.DOCUMENT_SCAN));

                    // clear any resources that might be used by OCR view
                    clearPointsViews();

                    // notify about start of second side
                    notifyStepStart(true);

                    recognizerRunnerView.resumeScanning(false);
                }
            }
        }
    };

    /**
     * Runs the subclass hook first, then sets a single metering area, but only when the overlay is
     * RESUMED.
     */
    @CallSuper
    protected final void onCameraPreviewStarted() {
        recognizerRunnerView.isCameraTorchSupported();
        onPreviewStarted();
        if (overlayState == OverlayState.RESUMED) {
            recognizerRunnerView.setMeteringAreas(new RectF[]{
                    new Rectangle(0.33f, 0.33f, 0.33f, 0.33f).toRectF()
            }, true);
        }
    }

    /**
     * Builds the step list, then configures the view: callbacks, recognizer bundle for the current
     * step, camera, orientation rules, points views, overlay container and beep.
     */
    @Override
    public void onRecognizerRunnerViewCreated(@NonNull RecognizerRunnerFragment fragment) {
        recognizerRunnerView = fragment.getRecognizerRunnerView();
        // Cleared before the step list is built, so the list reflects only the configuration
        // present at this point.
        additionalStepConfiguration = null;

        // Steps go in a fixed order: the document scan if a bundle exists, then the additional
        // step if configured. With neither, the method throws.
        List<VerificationStep> steps = new ArrayList<>();
        if (recognizerBundle != null) {
            steps.add(VerificationStep.DOCUMENT_SCAN);
            documentSide = DocumentSide.FIRST_SIDE;
        }
        if (additionalStepConfiguration != null) {
            steps.add(VerificationStep.ADDITIONAL);
        }
        if (steps.size() == 0) {
            throw new IllegalStateException("At least one step must be configured: document step or/and liveness step");
        }
        this.steps = steps.toArray(new VerificationStep[steps.size()]);

        // set activity flip listener
        recognizerRunnerView.setOnActivityFlipListener(activityFlipListener);

        recognizerRunnerView.setAspectMode(CameraAspectMode.ASPECT_FILL);

        // create metadata callbacks
        MetadataCallbacks metadataCallbacks = new MetadataCallbacks();
        // Detection failures, points, first-side completion and glare all flow back into this
        // controller; glare goes to the subclass's onGlare.
        metadataCallbacks.setFailedDetectionCallback(failedDetectionCallback);
        metadataCallbacks.setPointsDetectionCallback(pointsDetectionCallback);
        metadataCallbacks.setFirstSideRecognitionCallback(firstSideRecognitionCallback);
        metadataCallbacks.setGlareCallback(this);

        DebugImageListener debugImageListener = uISettings.getDebugImageListener();
        if(debugImageListener != null) {
            metadataCallbacks.setDebugImageCallback(debugImageListener);
        }

        recognizerRunnerView.setMetadataCallbacks(metadataCallbacks);

        recognizerRunnerView.setForceUseLegacyCamera(uISettings.getUsingLegacyCameraAPI());

        // set currently configured bundle to RecognizerRunnerView
        recognizerRunnerView.setRecognizerBundle(createRecognizerBundle(this.steps[currentStepIndex]));
        // enable high-res frame capture
        recognizerRunnerView.setHighResFrameCaptureEnabled(this.uISettings.isHighResSuccessFrameCaptureEnabled());
        // set initial camera type and orientation
        cameraType = getCameraTypeForStep(this.steps[currentStepIndex]);
        recognizerRunnerView.setCameraType(cameraType);
        recognizerRunnerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        recognizerRunnerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);
        recognizerRunnerView.setPinchToZoomAllowed(false);
        // set allowed orientations to landscape right and portrait
        recognizerRunnerView.setOrientationAllowedListener(new OrientationAllowedListener() {
            @Override
            public boolean isOrientationAllowed(Orientation orientation) {
                // Only landscape-right and portrait are accepted; every other orientation is
                // rejected.
                return orientation == Orientation.ORIENTATION_LANDSCAPE_RIGHT
                        || orientation == Orientation.ORIENTATION_PORTRAIT;
            }
        });

        // init views for displaying ocr result and mrz result
        this.mrtdPointsView = new PointSetView(context, null, recognizerRunnerView.getHostScreenOrientation(), 7,
                ContextCompat.getColor(context, R.color.mb_mrz_point_color));
        recognizerRunnerView.addChildView(((View)this.mrtdPointsView), false);
        // The OCR dots view also listens for orientation changes, while the MRTD view is updated
        // only through the flip and configuration callbacks.
        OcrResultDotsView ocrResultDotsView = new OcrResultDotsView(context, recognizerRunnerView.getHostScreenOrientation(), recognizerRunnerView.getInitialOrientation());
        recognizerRunnerView.addOrientationChangeListener(ocrResultDotsView);
        this.ocrPointsView = ocrResultDotsView;
        recognizerRunnerView.addChildView(this.ocrPointsView.getView(), false);

        // add container to first add ui and then step overlay
        stepOverlayContainer = new FrameLayout(context);
        stepOverlayContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay matches the current step, which may be the restored one.
        stepOverlayContainer.addView(createStepOverlay(this.steps[currentStepIndex]));
        recognizerRunnerView.addChildView(stepOverlayContainer, true);

        // load an beepSoundId
        int beepSoundResourceId = uISettings.getBeepSoundResourceID();
        if(beepSoundResourceId != 0) {
            if(Build.VERSION.SDK_INT >= 21) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .setAudioAttributes(audioAttributes)
                        .build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }

            // SoundPool loads asynchronously, so a beep requested before loading finishes may not
            // play.
            beepSoundId = soundPool.load(context, beepSoundResourceId, 1);

        }
    }

    /**
     * Picks the overlay for a step. The trailing return only satisfies the compiler, since the
     * switch already covers both enum values.
     */
    @NonNull
    private View createStepOverlay(VerificationStep step) {
        switch (step) {
            case DOCUMENT_SCAN:
                return createDocumentOverlay();
            case ADDITIONAL:
                return additionalStepConfiguration.createStepCameraOverlay();
        }
        return createDocumentOverlay();
    }

    /**
     * Builds a fresh bundle for a step. A first-side document scan gets every configured
     * recognizer. The second side gets only combined recognizers with the first side done.
     * ADDITIONAL gets its single recognizer and timeout. When currentImageListener is set, the
     * first FrameGrabberRecognizer found is removed and a new one bound to the listener is
     * appended, so [A, FG, B] becomes [A, B, FG'].
     */
    @NonNull
    private RecognizerBundle createRecognizerBundle(VerificationStep step) {
        List<Recognizer> recognizers = new ArrayList<>();
        int numMsBeforeTimeout = 0;

        // determine active recognizers
        switch (step) {
            case DOCUMENT_SCAN:
                // DOCUMENT_SCAN exists only when recognizerBundle is non-null, so it can be
                // dereferenced here.
                numMsBeforeTimeout = recognizerBundle.getNumMsBeforeTimeout();
                if (documentSide == DocumentSide.FIRST_SIDE) {
                    Collections.addAll(recognizers, recognizerBundle.getRecognizers());
                } else if (documentSide == DocumentSide.SECOND_SIDE) {
                    Collections.addAll(recognizers, getFirstSideDoneRecognizers(recognizerBundle.getRecognizers()));
                }
                break;
            case ADDITIONAL:
                recognizers.add(additionalStepConfiguration.getRecognizer());
                numMsBeforeTimeout = additionalStepConfiguration.getNumMsBeforeTimeout();
                break;
        }

        if (currentImageListener != null) {
            // put self recognizer in place of instantiated FrameGrabberRecognizer recognizer
            Iterator<Recognizer> iterator = recognizers.iterator();
            while (iterator.hasNext()) {
                Recognizer r = iterator.next();
                if (r instanceof FrameGrabberRecognizer) {
                    iterator.remove();
                    // The break removes only the first FrameGrabberRecognizer; any later ones
                    // stay.
                    break;
                }
            }
            FrameGrabberRecognizer frameGrabberRecognizer = new FrameGrabberRecognizer(currentImageListener);
            recognizers.add(frameGrabberRecognizer);
        }

        Recognizer[] recognizerArray = recognizers.toArray(new Recognizer[recognizers.size()]);

        // and create bundle out of it
        RecognizerBundle bundle = new RecognizerBundle(recognizerArray);
        // The chosen timeout is copied onto the new bundle; recognizers from other steps are not
        // included.
        bundle.setNumMsBeforeTimeout(numMsBeforeTimeout);

        return bundle;
    }

    @NonNull
    protected abstract View createDocumentOverlay();

    /**
     * Looks through SuccessFrameGrabberRecognizer wrappers to check the combined result but
     * returns the original, wrapped object. For [wrapped combined done, plain, combined not done]
     * it returns only the wrapped one. If none qualify, the array is empty.
     */
    private static Recognizer[] getFirstSideDoneRecognizers(Recognizer[] input) {
        List<Recognizer> firstSideDoneRecs = new ArrayList<>();
        for (Recognizer r : input) {
            Recognizer rec = unwrapRecognizer((r));
            if (rec instanceof CombinedRecognizer) {
                if (((CombinedRecognizer) rec).getCombinedResult().isScanningFirstSideDone()) {
                    firstSideDoneRecs.add(r);
                }
            }
        }
        return firstSideDoneRecs.toArray(new Recognizer[firstSideDoneRecs.size()]);
    }


    /**
     * Returns the slave of a SuccessFrameGrabberRecognizer, otherwise the recognizer itself, so
     * result checks see the inner recognizer.
     */
    @AnyThread
    private static Recognizer<?, ?> unwrapRecognizer(Recognizer recognizer) {
        if (recognizer instanceof SuccessFrameGrabberRecognizer) {
            return ((SuccessFrameGrabberRecognizer) recognizer).getSlaveRecognizer();
        } else {
            return recognizer;
        }
    }

    /**
     * The trailing return only satisfies the compiler; both enum values are handled in the switch.
     */
    private CameraType getCameraTypeForStep(VerificationStep step) {
        switch (step) {
            case DOCUMENT_SCAN:
                return documentCameraType;
            case ADDITIONAL:
                return additionalStepConfiguration.getCameraType();
        }
        return documentCameraType;
    }

    /**
     * Called by notifyStepStart when the document step becomes active on the first side.
     */
    protected abstract void showFirstSideOverlay();

    /**
     * Called by notifyStepStart when the document step moves to the second side.
     */
    protected abstract void showSecondSideOverlay();

    /**
     * Receives glare reports from the metadata callbacks; resetState also calls it with false to
     * clear any shown glare state.
     */
    @Override
    public abstract void onGlare(boolean b);

    /**
     * Does nothing until a pool exists and a sound ID is assigned. It plays once at full volume on
     * both channels, priority 1, no loop and normal rate.
     */
    @WorkerThread
    private void playBeep() {
        if (soundPool != null && beepSoundId != -1) {
            soundPool.play(beepSoundId, 1.0f, 1.0f, 1, 0, 1);
        }
    }

    @AnyThread
    @NonNull
    public HighResImagesBundle getHighResImagesBundle() {
        return highResImagesBundle;
    }

    /**
     * Ignores unsuccessful scans. Otherwise it pauses, beeps and checks the document results.
     * Recognizers are read in bundle order and the first Valid result stops the loop: a Valid
     * combined result is kept for the match check, while any other Valid result counts as a found
     * document. A non-valid, non-empty combined result seen earlier is kept as a fallback.
     */
    @Override
    public void onScanningDone(@NonNull final RecognitionSuccessType recognitionSuccessType) {
        if (recognitionSuccessType == RecognitionSuccessType.UNSUCCESSFUL) {
            return;
        }
        pauseScanning();
        playBeep();

        if (steps[currentStepIndex] == VerificationStep.DOCUMENT_SCAN) {
            // check if document data matches
            boolean validDocumentFound = false;
            CombinedResult combinedResult = null;
            Recognizer[] recognizers = recognizerBundle.getRecognizers();
            for (Recognizer recognizer : recognizers) {
                Recognizer rec = unwrapRecognizer(recognizer);
                Recognizer.Result result = (Recognizer.Result) rec.getResult();
                Recognizer.Result.State resultState = result.getResultState();
                if (resultState != Recognizer.Result.State.Valid) {
                    if (resultState != Recognizer.Result.State.Empty && result instanceof CombinedResult && combinedResult == null) {
                        combinedResult = (CombinedResult)result;
                    }
                    continue;
                }
                if (result instanceof CombinedResult) {
                    combinedResult = (CombinedResult) result;
                } else {
                    validDocumentFound = true;
                }
                break;
            }
            // For [combined Uncertain with mismatch, other Valid] the other result sets
            // validDocumentFound, so the scan advances. For [combined Valid with mismatch] the
            // retry dialog appears and the step does not advance.
            if (!validDocumentFound && combinedResult != null && !combinedResult.isDocumentDataMatch()) {
                // document data not match, retry
                AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(getDialogText(uISettings.getDialogNotMatchTitleResourceID(), uISettings.getDialogNotMatchTitle(), R.string.mb_alert_title, context))
                        .setMessage(getDialogText(uISettings.getDialogNotMatchMessageResourceID(), uISettings.getDialogNotMatchMessage(), R.string.mb_data_not_match_msg, context))
                        .setPositiveButton(
                                getDialogText(uISettings.getDialogNotMatchButtonTextResourceID(), uISettings.getDialogNotMatchButtonText(), R.string.mb_scan_again, context),
                                new DialogInterface.OnClickListener() {
                                    // Restarts the whole session at step 0 on the first side. The
                                    // null check keeps documentSide null when there is no document
                                    // step.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        currentStepIndex = 0;
                                        if (documentSide != null) {
                                            documentSide = DocumentSide.FIRST_SIDE;
                                        }
                                        // Passes notifyStart true, while resume and overlay
                                        // replacement are off; scanning is resumed explicitly
                                        // afterwards. Because the index is 0, high-res images
                                        // collected so far are discarded.
                                        reconfigureStep(true, false, false);
                                        resumeScanning();
                                    }
                                })
                        .setCancelable(false).create();
                dialog.show();
                return;
            }
        }

        // capture high res image if needed
        if (uISettings.isHighResSuccessFrameCaptureEnabled()) {
            recognizerRunnerView.captureHighResImage(new HighResImageListener() {
                @Override
                public void onHighResImageAvailable(@NonNull HighResImageWrapper wrapper) {
                    highResImagesBundle.addImage(wrapper);
                    advanceToNextStep();
                }
            });
        } else {
            advanceToNextStep();
        }
    }

    /**
     * Needs an attached fragment; after onDestroy the fragment reference is null.
     */
    protected final void onBackPressed() {
        // dispatch onBackPressed event to the host activity
        fragment.getActivity().onBackPressed();
    }

    /**
     * Clears saved recognizer and image state, glare and the points views. It then either restarts
     * an unfinished second side from the first side or re-announces the current step, so the
     * listener hears a start event after every resume.
     */
    @CallSuper
    protected final void resetState() {
        if (recognizerBundle != null) {
            recognizerBundle.clearSavedState();
        }

        highResImagesBundle.clearSavedState();

        // clear glare
        onGlare(false);

        // clear any resources that might be used by OCR view
        clearPointsViews();

        // steps must already be built, so this relies on onRecognizerRunnerViewCreated having run
        // before the first resume.
        if (steps[currentStepIndex] == VerificationStep.DOCUMENT_SCAN && documentSide == DocumentSide.SECOND_SIDE) {
            documentSide = DocumentSide.FIRST_SIDE;
            reconfigureStep(false, false, false);
        } else {
            notifyStepStart(false);
        }
    }

    /**
     * The index is stored so onCreate can resume at the same step. Both bundles are also asked to
     * save their own state.
     */
    @CallSuper
    protected final void saveState(@Nullable Bundle outState) {
        // save current step so that it can be restored on next Fragment creation
        outState.putInt(STATE_CURRENT_STEP, currentStepIndex);

        if (recognizerBundle != null) {
            recognizerBundle.saveState();
        }

        highResImagesBundle.saveState();
    }

    protected abstract void onPreviewStarted();

    /**
     * Either view may be null before view creation, so each is checked separately.
     */
    private void clearPointsViews() {
        if (ocrPointsView != null) {
            ocrPointsView.clearDisplayedContent();
        }
        if (mrtdPointsView != null) {
            mrtdPointsView.clearDisplayedContent();
        }
    }

    /**
     * With more steps left, the index moves forward and the full reconfiguration (announce,
     * resume, overlay swap) is posted to the main thread. After the last step the final result
     * type is computed and sent to scanResultListener, then scanning resumes.
     */
    @WorkerThread
    private void advanceToNextStep() {
        // check if there is next step
        if (currentStepIndex < steps.length - 1) {
            currentStepIndex++;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    reconfigureStep(true, true, true);
                }
            });
        } else {
            // no more steps
            RecognitionSuccessType recognitionSuccessType = RecognitionSuccessType.SUCCESSFUL;

            // check recognizer results
            if (recognizerBundle != null) {
                // The outcome is PARTIAL if no document recognizer is Valid; this loop reads each
                // recognizer directly without unwrapping. Example: the bundle has no Valid result
                // and the additional recognizer is Valid, giving PARTIAL.
                boolean validResultFound = false;

                for (Recognizer r : recognizerBundle.getRecognizers()) {
                    Recognizer.Result result = (Recognizer.Result) r.getResult();
                    if (result.getResultState() == Recognizer.Result.State.Valid) {
                        validResultFound = true;
                        break;
                    }
                }

                if (!validResultFound) {
                    recognitionSuccessType = RecognitionSuccessType.PARTIAL;
                }
            }

            if (additionalStepConfiguration != null) {
                // An additional step whose recognizer is not Valid also makes the outcome PARTIAL,
                // even when the document result is Valid.
                if (((Recognizer.Result) additionalStepConfiguration.getRecognizer().getResult()).getResultState() != Recognizer.Result.State.Valid) {
                    recognitionSuccessType = RecognitionSuccessType.PARTIAL;
                }
            }

            // notify listener about the scanning result
            scanResultListener.onScanningDone(recognitionSuccessType);
            // restore state for next use
            resumeScanning();
        }
    }

    /**
     * Applies the current step to the running view. At step 0 the high-res images are cleared. If
     * the step needs a different camera, the view is recreated on the main thread and the rest is
     * skipped, including the notify and resume flags. Otherwise the points are cleared, the
     * overlay is optionally swapped on the main thread, the recognizers are replaced and the start
     * is announced.
     */
    private void reconfigureStep(final boolean notifyStart, final boolean resume, final boolean replaceOverlay) {
        if (currentStepIndex == 0) {
            highResImagesBundle.clearImages();
        }
        final VerificationStep step = steps[currentStepIndex];
        // if needed camera type changed
        if (getCameraTypeForStep(step) != cameraType) {
            // recreate the view to use a different camera
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.recreateRecognizerRunnerView();
                }
            });
            // camera is reinitialized, nothing else needed to do
            return;
        }
        // clear any resources that might be used by OCR view
        clearPointsViews();

        if (replaceOverlay) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stepOverlayContainer.removeAllViews();
                    stepOverlayContainer.addView(createStepOverlay(step));
                }
            });
        }

        recognizerRunnerView.reconfigureRecognizers(createRecognizerBundle(step));
        notifyStepStart(notifyStart);
        if (resume) {
            resumeScanning();
        }
    }

    /**
     * Announces the active step. The document step calls the side's overlay hook and then the
     * optional step listener; the additional step calls its own event listener. isStepChange is
     * true from step advances, retries and the side switch, and false from resetState.
     */
    private void notifyStepStart(boolean isStepChange) {
        final VerificationStep step = steps[currentStepIndex];
        if (step == VerificationStep.DOCUMENT_SCAN) {
            switch (documentSide) {
                case FIRST_SIDE:
                    this.showFirstSideOverlay();
                    if (stepListener != null) {
                        stepListener.onStartDocumentFirstSide();
                    }
                    break;
                case SECOND_SIDE:
                    this.showSecondSideOverlay();
                    if (stepListener != null) {
                        stepListener.onStartDocumentSecondSide();
                    }
                    break;
            }
        } else if (step == VerificationStep.ADDITIONAL) {
            additionalStepConfiguration.getAdditionalStepEventListener().onStartAdditionalStep(isStepChange);
        }
    }

    /**
     * Resumes scanning. Can be safely called after {@link #pauseScanning()}.
     */
    @AnyThread
    public void resumeScanning() {
        // Does nothing before view creation. The second side resumes with false, every other case
        // with true.
        if (recognizerRunnerView == null) {
            return;
        }
        if (steps[currentStepIndex] == VerificationStep.DOCUMENT_SCAN && documentSide == DocumentSide.SECOND_SIDE) {
            recognizerRunnerView.resumeScanning(false);
        } else {
            recognizerRunnerView.resumeScanning(true);
        }
    }

    /**
     * Pauses scanning. Can be resumed with {@link #resumeScanning()}.
     */
    @AnyThread
    public void pauseScanning() {
        if (recognizerRunnerView != null) {
            recognizerRunnerView.pauseScanning();
        }
    }

    /**
     * Resolves which dialog text to use. Text will be returned according to following rules
     * <ol>
     * <li>if resource ID is specified, string for that resource ID is returned</li>
     * <li>if text is not null, that text is returned</li>
     * <li>otherwise string for default resource ID is returned</li>
     * </ol>
     *
     * @param resId        resource ID of text to use. Can be 0.
     * @param text         text to use. Can be null.
     * @param defaultResId default resource ID, used when neither resource ID nor text is given.
     * @return {@link CharSequence} to use
     */
    @NonNull
    @AnyThread
    protected static CharSequence getDialogText(int resId, @Nullable String text, @StringRes int defaultResId, @NonNull Context context) {
        // Example: resId 0 and text null return the string for defaultResId.
        if (resId != 0) {
            return context.getText(resId);
        } else if (text != null) {
            return text;
        } else {
            return context.getText(defaultResId);
        }
    }

    /**
     * Lifecycle states in order from fully torn down to in the foreground.
     */
    protected enum OverlayState {
        DESTROYED,
        CREATED,
        STARTED,
        RESUMED
    }

    private enum VerificationStep {
        DOCUMENT_SCAN,
        ADDITIONAL
    }

    private enum DocumentSide {
        FIRST_SIDE,
        SECOND_SIDE
    }

    /**
     * Event listener for verification steps.
     */
    public interface VerificationStepListener {

        /**
         * Called when document step first side is active.
         */
        @AnyThread
        void onStartDocumentFirstSide();

        /**
         * Called when document step second side is active.
         */
        @AnyThread
        void onStartDocumentSecondSide();
    }

    /**
     * Receives the additional step's start. The flag is true when the step is reached by advancing
     * and false when it is re-announced after a resume.
     */
    protected interface AdditionalStepEventListener {
        void onStartAdditionalStep(boolean isStepChange);
    }

    /**
     * AdditionalStepConfiguration is a structure which contains configuration for additional verification step which is added to default verification steps.
     * <p>
     * Additional step will use custom {@link Recognizer}.
     */
    public static abstract class AdditionalStepConfiguration {
        /**
         * Set once by the constructor and only exposed through getters.
         */
        private Recognizer<?, ?> recognizer;
        private AdditionalStepEventListener eventListener;

        public AdditionalStepConfiguration(@NonNull Recognizer<?, ?> recognizer, @NonNull AdditionalStepEventListener eventListener) {
            this.recognizer = recognizer;
            this.eventListener = eventListener;
        }

        @NonNull
        public Recognizer<?, ?> getRecognizer() {
            return recognizer;
        }

        /**
         * The base configuration gives the additional step's bundle a timeout of 0.
         */
        public int getNumMsBeforeTimeout() {
            return 0;
        }

        @NonNull
        public AdditionalStepEventListener getAdditionalStepEventListener() {
            return eventListener;
        }

        @NonNull
        public abstract CameraType getCameraType();

        @NonNull
        public abstract View createStepCameraOverlay();
    }
}
