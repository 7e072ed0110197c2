package com.microblink.blinkcard.fragment.overlay.components.statusmsg;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Shows status messages in a text switcher whose text views the given styler styles; with
 * animation on, the old message leaves with the out animation and the new one comes with the in
 * animation.
 */
public class StatusTextManager {

    private final TextSwitcher textSwitcher;
    private final Animation outAnimation;
    private final Animation inAnimation;

    public StatusTextManager(@NonNull TextSwitcher textSwitcher,
                             @NonNull final StatusTextStyler styler,
                             @AnimRes int outAnimationRes,
                             @AnimRes int inAnimationRes) {
        this.textSwitcher = textSwitcher;
        final Context context = textSwitcher.getContext();
        // Both animations are loaded once, so setShouldAnimate can switch them on and off without
        // reloading.
        outAnimation = AnimationUtils.loadAnimation(context, outAnimationRes);
        inAnimation = AnimationUtils.loadAnimation(context, inAnimationRes);
        // The switcher calls the factory for each of its two children, so both children get the
        // same style.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView statusTextView = new TextView(context);
                styler.applyStyle(statusTextView);
                return statusTextView;
            }
        });
    }

    public void setShouldAnimate(boolean shouldAnimate) {
        // With null animations, a new text replaces the old one at once.
        textSwitcher.setOutAnimation(shouldAnimate ? outAnimation : null);
        textSwitcher.setInAnimation(shouldAnimate ? inAnimation : null);
    }

    /**
     * @param simultaneously false to bring the new message in only after the old one has left
     */
    public void setSimultaneouslyStartAnimations(boolean simultaneously) {
        // The offset changes only the shared in-animation and lasts until the next call. For
        // example, with a 300 ms out-animation the new message starts 300 ms later, after the old
        // one has left.
        inAnimation.setStartOffset(simultaneously ? 0 : outAnimation.getDuration());
    }

    public void updateStatusImmediately(@StringRes int statusRes) {
        updateStatusImmediately(textSwitcher.getContext().getString(statusRes));
    }

    public void updateStatusImmediately(@NonNull String status) {
        // Uses whatever animations setShouldAnimate last set.
        textSwitcher.setText(status);
    }
}
