/*
 * Gathers the library's layout resource IDs as public constants, so other code can reach every
 * screen, dialog, overlay and view layout through this one class without using the library's
 * generated R class directly.
 */
package com.microblink.blinkcard.resources;

import com.microblink.blinkcard.library.R;

/**
 * Layout resources.
 */

public final class Layouts {

    /**
     * Each constant holds the same integer as its R.layout entry and can be passed wherever a
     * layout resource ID is expected, such as when inflating a view.
     */
    public static final int scanActivityLayout = R.layout.mb_blinkcard_activity_scan;

    public static final int blinkCardResultsLayout = R.layout.mb_blinkcard_activity_blink_card_results;

    public static final int overlayBlinkCardLayout = R.layout.mb_blinkcard_overlay_blink_card;

    public static final int cameraSplashLayout = R.layout.mb_blinkcard_camera_splash;

    public static final int snackbarContentLayout = R.layout.mb_blinkcard_snackbar_content;

    public static final int cameraPermissionOverlayLayout = R.layout.mb_blinkcard_camera_permission_overlay;

    public static final int errorDialogLayout = R.layout.mb_blinkcard_dialog_blinkcard_eror;

    public static final int labeledEditTextLayout = R.layout.mb_blinkcard_view_labeled_edit_text;

    public static final int onboardingPageLayout = R.layout.mb_blinkcard_fragment_onboarding_page;

    public static final int introductionDialogLayout = R.layout.mb_blinkcard_dialog_introduction;

    public static final int onboardingDialogLayout = R.layout.mb_blinkcard_dialog_onboarding;
}
