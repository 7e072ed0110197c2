/*
 * Shows or hides one fixed message by switching a view switcher between its two children. The
 * constructor styles, backs and fills the message view once, and the other three methods only set
 * or read which child is displayed, so showing twice or hiding while hidden leaves the same state.
 */
package com.microblink.blinkcard.fragment.overlay.components.snackbar;

import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.blinkcard.fragment.overlay.components.statusmsg.StatusTextStyler;

/**
 * Shows a message on its background in a view switcher whose first child is empty and whose
 * second child is the message's text view.
 */
public class SnackbarManager {

    /**
     * Child indices that the switcher's layout must match: showing index 0 hides the message, and
     * index 1 holds the message's TextView.
     */
    private static final int HIDDEN_CHILD = 0;
    private static final int SNACKBAR_CHILD = 1;

    private final ViewSwitcher viewSwitcher;

    public SnackbarManager(@NonNull ViewSwitcher viewSwitcher,
                           @NonNull String message,
                           @Nullable Drawable background,
                           @NonNull StatusTextStyler styler) {
        this.viewSwitcher = viewSwitcher;
        // The cast throws if the second child is not a TextView.
        TextView messageView = (TextView) viewSwitcher.getChildAt(SNACKBAR_CHILD);
        styler.applyStyle(messageView);
        messageView.setBackground(background);
        messageView.setText(message);
    }

    public void showSnackbar() {
        viewSwitcher.setDisplayedChild(SNACKBAR_CHILD);
    }

    public void hideSnackbar() {
        viewSwitcher.setDisplayedChild(HIDDEN_CHILD);
    }

    public boolean isSnackbarShown() {
        return viewSwitcher.getDisplayedChild() == SNACKBAR_CHILD;
    }
}
