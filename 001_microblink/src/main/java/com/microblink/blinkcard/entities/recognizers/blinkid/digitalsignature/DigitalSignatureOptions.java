package com.microblink.blinkcard.entities.recognizers.blinkid.digitalsignature;

import androidx.annotation.NonNull;

/**
 * Options for digital signature result
 */
public interface DigitalSignatureOptions {
    /**
     * Fully qualified name of this interface kept as a string constant; it must be updated if the
     * interface is renamed or moved.
     */
    @NonNull
    String CLASS_NAME = "com.microblink.blinkcard.entities.recognizers.blinkid.digitalsignature.DigitalSignatureOptions";

    /**
     * Set whether to digitally sign the result or not
     * @param signResult true if result should be digitally signed
     */
    void setSignResult(boolean signResult);

    /**
     * Get whether result should be digitally signed
     * @return true if result should be digitally signed
     */
    boolean shouldSignResult();
}
