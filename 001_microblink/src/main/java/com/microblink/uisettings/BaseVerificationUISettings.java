/*
 * Holds verification-screen options in the key-value store inherited from UISettings, plus an
 * optional document RecognizerBundle kept as a field. Each getter and setter pair reads or writes
 * one entry under a key built once from the activity name and an option name. Missing numbers,
 * booleans and enums get fixed defaults. The settings travel through an Intent: saveToIntent
 * writes the stored entries and the bundle, and the Intent constructor reads them back, restoring
 * the bundle only when one was saved.
 */
package com.microblink.uisettings;

import android.content.Intent;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.image.CurrentImageListener;
import com.microblink.image.DebugImageListener;
import com.microblink.uisettings.options.BeepSoundUIOptions;
import com.microblink.uisettings.options.CameraSettingsUIOptions;
import com.microblink.uisettings.options.CurrentImageListenerUIOptions;
import com.microblink.uisettings.options.DebugImageListenerUIOptions;
import com.microblink.uisettings.options.HighResSuccessFrameCaptureUIOptions;

public abstract class BaseVerificationUISettings extends UISettings implements BeepSoundUIOptions, CameraSettingsUIOptions, DebugImageListenerUIOptions, CurrentImageListenerUIOptions, HighResSuccessFrameCaptureUIOptions {

    /**
     * The keys are static, so every instance reads and writes the same entries. Each joins the
     * shared activity prefix with one option name, and an Intent written under one key string is
     * not found under another.
     */
    private static final String usingLegacyCameraAPIKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "usingLegacyCameraAPI");
    private static final String cameraVideoPresetKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "cameraVideoPreset");

    private static final String beepResourceKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "beepResource");

    private static final String documentScanCameraTypeKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "documentScanCameraType");

    /**
     * Each not-match dialog text has two keys, one for a string resource ID and one for a literal
     * string, so both forms can be stored side by side.
     */
    private static final String dialogNotMatchTitleKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "dialogNotMatchTitle");
    private static final String dialogNotMatchTitleStringKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "dialogNotMatchTitleString");
    private static final String dialogNotMatchMessageKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "dialogNotMatchMessage");
    private static final String dialogNotMatchMessageStringKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "dialogNotMatchMessageString");
    private static final String dialogNotMatchButtonTextKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "dialogNotMatchButtonText");
    private static final String dialogNotMatchButtonTextStringKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "dialogNotMatchButtonTextString");

    private static final String debugImageListenerKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "debugImageListener");
    private static final String currentImageListenerKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "currentImageListener");

    private static final String highResCaptureKey = UISettings.buildOptionKeyConstant("BaseVerificationActivity", "highResCapture");

    /**
     * Kept outside the inherited option store and saved to the Intent separately; null means no
     * document recognizers were supplied.
     */
    private RecognizerBundle documentRecognizerBundle;

    /**
     * Takes no Intent, so the inherited store comes from the UISettings no-argument constructor
     * and only the bundle is set here.
     */
    protected BaseVerificationUISettings(@Nullable RecognizerBundle documentRecognizerBundle) {
        this.documentRecognizerBundle = documentRecognizerBundle;
    }

    protected BaseVerificationUISettings(@NonNull Intent intent) {
        super(intent);

        // A fresh bundle is probed first. If the Intent carries none, the field stays null, which
        // matches saveToIntent writing nothing for a null bundle.
        RecognizerBundle documentRecognizerBundle = new RecognizerBundle();
        if (documentRecognizerBundle.existsInIntent(intent)) {
            documentRecognizerBundle.loadFromIntent(intent);
            this.documentRecognizerBundle = documentRecognizerBundle;
        }
    }

    @Nullable
    public RecognizerBundle getDocumentRecognizerBundle() {
        return documentRecognizerBundle;
    }

    @Override
    @CallSuper
    public void saveToIntent(@NonNull Intent intent) {
        // Subclasses overriding this must call it, so that both the inherited options and the
        // bundle reach the Intent.
        super.saveToIntent(intent);
        if (documentRecognizerBundle != null) {
            documentRecognizerBundle.saveToIntent(intent);
        }
    }

    @Override
    @RawRes
    public int getBeepSoundResourceID() {
        // Returns 0 when no beep sound was set.
        return readInteger(beepResourceKey, 0);
    }

    @Override
    public void setBeepSoundResourceID(@RawRes int resID) {
        putInteger(beepResourceKey, resID);
    }

    @Override
    @NonNull
    public VideoResolutionPreset getCameraVideoPreset() {
        // Falls back to VIDEO_RESOLUTION_DEFAULT when unset; the preset is stored as a parcelable
        // entry.
        return readParcelable(cameraVideoPresetKey, VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);
    }

    @Override
    public void setCameraVideoPreset(@NonNull VideoResolutionPreset videoResolutionPreset) {
        putParcelable(cameraVideoPresetKey, videoResolutionPreset);
    }

    @Override
    public boolean getUsingLegacyCameraAPI() {
        return readBoolean(usingLegacyCameraAPIKey, false);
    }

    @Override
    public void setUsingLegacyCameraAPI(boolean useLegacy) {
        putBoolean(usingLegacyCameraAPIKey, useLegacy);
    }

    @NonNull
    public CameraType getCameraTypeForDocumentScan() {
        // Uses the back-facing camera when no type was set.
        return readParcelable(documentScanCameraTypeKey, CameraType.CAMERA_BACKFACE);
    }

    public void setCameraTypeForDocumentScan(@NonNull CameraType cameraType) {
        putParcelable(documentScanCameraTypeKey, cameraType);
    }

    @StringRes
    public int getDialogNotMatchTitleResourceID() {
        // 0 means no title resource was set; the literal title under its own key is unaffected by
        // this value.
        return readInteger(dialogNotMatchTitleKey, 0);
    }

    public void setDialogNotMatchTitleResourceID(@StringRes int resID) {
        putInteger(dialogNotMatchTitleKey, resID);
    }

    @Nullable
    public String getDialogNotMatchTitle() {
        // No default is passed, so the result may be null when no literal title was set; the
        // message and button text getters below behave the same way.
        return readString(dialogNotMatchTitleStringKey);
    }

    public void setDialogNotMatchTitle(@NonNull String title) {
        putString(dialogNotMatchTitleStringKey, title);
    }

    @StringRes
    public int getDialogNotMatchMessageResourceID() {
        return readInteger(dialogNotMatchMessageKey, 0);
    }

    public void setDialogNotMatchMessageResourceID(@StringRes int resID) {
        putInteger(dialogNotMatchMessageKey, resID);
    }

    @Nullable
    public String getDialogNotMatchMessage() {
        return readString(dialogNotMatchMessageStringKey);
    }

    public void setDialogNotMatchMessage(@NonNull String message) {
        putString(dialogNotMatchMessageStringKey, message);
    }

    @StringRes
    public int getDialogNotMatchButtonTextResourceID() {
        return readInteger(dialogNotMatchButtonTextKey, 0);
    }

    public void setDialogNotMatchButtonTextResourceID(@StringRes int resID) {
        putInteger(dialogNotMatchButtonTextKey, resID);
    }

    @Nullable
    public String getDialogNotMatchButtonText() {
        return readString(dialogNotMatchButtonTextStringKey);
    }

    public void setDialogNotMatchButtonText(@NonNull String text) {
        putString(dialogNotMatchButtonTextStringKey, text);
    }

    @Nullable
    @Override
    public final DebugImageListener getDebugImageListener() {
        // Final, so subclasses cannot change where the listener is kept. It is stored as a
        // parcelable entry, so it travels with the other options through the Intent.
        return readParcelable(debugImageListenerKey);
    }

    @Override
    public final void setDebugImageListener(@Nullable DebugImageListener debugImageListener) {
        putParcelable(debugImageListenerKey, debugImageListener);
    }

    @Nullable
    @Override
    public CurrentImageListener getCurrentImageListener() {
        return readParcelable(currentImageListenerKey);
    }

    @Override
    public void setCurrentImageListener(@Nullable CurrentImageListener currentImageListener) {
        putParcelable(currentImageListenerKey, currentImageListener);
    }

    @Override
    public void enableHighResSuccessFrameCapture(boolean enable) {
        putBoolean(highResCaptureKey, enable);
    }

    @Override
    public boolean isHighResSuccessFrameCaptureEnabled() {
        // Stays disabled unless enableHighResSuccessFrameCapture(true) was called.
        return readBoolean(highResCaptureKey, false);
    }
}
