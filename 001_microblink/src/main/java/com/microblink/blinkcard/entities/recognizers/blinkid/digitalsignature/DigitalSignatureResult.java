package com.microblink.blinkcard.entities.recognizers.blinkid.digitalsignature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Result of digital signature.
 */
public interface DigitalSignatureResult {
    /**
     * Fully qualified name of this interface kept as a string constant; it must match the real
     * package and name after any move.
     */
    @NonNull
    String CLASS_NAME = "com.microblink.blinkcard.entities.recognizers.blinkid.digitalsignature.DigitalSignatureResult";
    /**
     * Get the digital signature.
     *
     * @return signature bytes or null if signature has not been performed
     */
    @Nullable
    byte[] getDigitalSignature();

    /**
     * Get digital signature version.
     *
     * @return version of the digital signature
     */
    long getDigitalSignatureVersion();
}
