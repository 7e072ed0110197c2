package com.microblink.blinkcard.fragment.overlay.components.statusmsg;

import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

/**
 * Styles a text view that shows a status message.
 */
public interface StatusTextStyler {

    /**
     * May run on several views of one switcher, so it should give the same look every time.
     */
    void applyStyle(@NonNull TextView statusTextView);

    /**
     * Centres the text and gives it a text appearance.
     */
    class Default implements StatusTextStyler {

        @StyleRes
        private final int textAppearance;

        public Default(@StyleRes int textAppearance) {
            this.textAppearance = textAppearance;
        }

        @Override
        public void applyStyle(@NonNull TextView statusTextView) {
            statusTextView.setGravity(Gravity.CENTER);
            // The Context overload of setTextAppearance is deprecated from API 23 but works on
            // every level.
            statusTextView.setTextAppearance(statusTextView.getContext(), textAppearance);
        }
    }
}
