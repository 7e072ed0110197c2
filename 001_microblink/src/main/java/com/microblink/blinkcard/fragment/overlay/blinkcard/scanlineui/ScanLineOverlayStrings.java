/*
 * Holds the four messages shown by the scan line overlay: front side instructions, flip card
 * instructions, glare warning and manual entry. It can be passed through a Parcel. Instances are
 * created only through Builder or CREATOR, because both constructors are private. Builder starts
 * with the library's string resources, lets callers replace any message by key, and build copies
 * the current values into an immutable instance.
 */
package com.microblink.blinkcard.fragment.overlay.blinkcard.scanlineui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.blinkcard.fragment.overlay.OverlayStringsBuilder;
import com.microblink.blinkcard.library.R;

/**
 * Strings to use in UI components of the scan line overlay
 */
public class ScanLineOverlayStrings implements Parcelable {
    /**
     * Android uses this creator to rebuild the strings from a Parcel through the private Parcel
     * constructor.
     */
    public static final Creator<ScanLineOverlayStrings> CREATOR = new Creator<ScanLineOverlayStrings>() {
        @Override
        public ScanLineOverlayStrings createFromParcel(Parcel in) {
            return new ScanLineOverlayStrings(in);
        }

        @Override
        public ScanLineOverlayStrings[] newArray(int size) {
            return new ScanLineOverlayStrings[size];
        }
    };

    @NonNull
    final String frontSideInstructions;
    @NonNull
    final String flipCardInstructions;
    @NonNull
    final String glareMessage;
    @NonNull
    final String manualEntryMessage;

    private ScanLineOverlayStrings(@NonNull final String frontSideInstructions,
                                   @NonNull final String flipCardInstructions,
                                   @NonNull final String glareMessage,
                                   @NonNull final String manualEntryMessage) {
        this.frontSideInstructions = frontSideInstructions;
        this.flipCardInstructions = flipCardInstructions;
        this.glareMessage = glareMessage;
        this.manualEntryMessage = manualEntryMessage;
    }

    /**
     * The fields must be read in the same order that writeToParcel writes them, or the messages
     * would end up in the wrong fields.
     */
    private ScanLineOverlayStrings(@NonNull final Parcel in) {
        frontSideInstructions = in.readString();
        flipCardInstructions = in.readString();
        glareMessage = in.readString();
        manualEntryMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // The write order is front side, flip card, glare, manual entry, which matches the reading
        // constructor above.
        dest.writeString(frontSideInstructions);
        dest.writeString(flipCardInstructions);
        dest.writeString(glareMessage);
        dest.writeString(manualEntryMessage);
    }

    public static class Builder extends OverlayStringsBuilder<Builder, Builder.Key> {

        /**
         * Each constant is the key under which the base builder stores one message. build reads
         * one value per key.
         */
        enum Key {
            FRONT_SIDE_INSTRUCTIONS,
            FLIP_CARD_INSTRUCTIONS,
            GLARE_MESSAGE,
            MANUAL_ENTRY_MESSAGE
        }

        /**
         * The resource defaults are set here, so build returns a message for every key even when
         * no setter was called.
         */
        public Builder(@NonNull final Context context) {
            super(context);
            setString(Key.FRONT_SIDE_INSTRUCTIONS, getString(R.string.mb_instructions_scan_front_side));
            setString(Key.FLIP_CARD_INSTRUCTIONS, getString(R.string.mb_instructions_flip_card));
            setString(Key.GLARE_MESSAGE, getString(R.string.mb_blink_card_glare));
            setString(Key.MANUAL_ENTRY_MESSAGE, getString(R.string.mb_manual_entry));
        }

        /**
         * Build screen strings
         *
         * @return screen strings instance
         */
        @NonNull
        public ScanLineOverlayStrings build() {
            // The arguments follow the constructor's parameter order. Swapping two of them would
            // show the wrong message without any compile error, because all four are strings.
            return new ScanLineOverlayStrings(
                    getString(Key.FRONT_SIDE_INSTRUCTIONS),
                    getString(Key.FLIP_CARD_INSTRUCTIONS),
                    getString(Key.GLARE_MESSAGE),
                    getString(Key.MANUAL_ENTRY_MESSAGE));
        }

        /**
         * Set instructions for user to place front side of the card in camera's viewfinder.
         *
         * @param frontSideInstructions message
         */
        @NonNull
        public Builder setFrontSideInstructions(@Nullable final String frontSideInstructions) {
            // Each setter returns what setString returns, so calls can be chained before build.
            return setString(Key.FRONT_SIDE_INSTRUCTIONS, frontSideInstructions);
        }

        /**
         * Set instructions to let user know they have to flip the card
         *
         * @param flipCardInstructions Message
         */
        @NonNull
        public Builder setFlipCardInstructions(@Nullable final String flipCardInstructions) {
            return setString(Key.FLIP_CARD_INSTRUCTIONS, flipCardInstructions);
        }

        /**
         * Set Message displayed when glare is detected on the card.
         *
         * @param glareMessage Message
         */
        @NonNull
        public Builder setGlareMessage(@Nullable final String glareMessage) {
            return setString(Key.GLARE_MESSAGE, glareMessage);
        }

        /**
         * Set message for manual entry
         *
         * @param manualEntryMessage Message
         */
        @NonNull
        public Builder setManualEntryMessage(@Nullable final String manualEntryMessage) {
            return setString(Key.MANUAL_ENTRY_MESSAGE, manualEntryMessage);
        }
    }
}
