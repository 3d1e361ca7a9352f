/*
 * When the animator this listener is attached to ends, it fades the primary view in and the
 * secondary view out, then starts the primary animator and calls the optional listener with a null
 * view.
 */
package app.breach;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import app.util.CommonUtils;

/**
 * When the animation ends, fades the primary view in, fades the secondary view out,
 * starts the primary animator and notifies the optional listener.
 */
public class RevealAnimatorListener extends AnimatorListenerAdapter {

    public final View primary;
    public final ObjectAnimator primaryAnimator;
    public final View secondary;
    public final ObjectAnimator secondaryAnimator;
    public final View.OnClickListener listener;

    /**
     * The secondary view and animator come before the primary pair, the reverse of the field
     * order, so callers must pass them in this order.
     */
    public RevealAnimatorListener(View secondary, ObjectAnimator secondaryAnimator, View primary, ObjectAnimator primaryAnimator, View.OnClickListener listener) {
        this.primary = primary;
        this.primaryAnimator = primaryAnimator;
        this.secondary = secondary;
        this.secondaryAnimator = secondaryAnimator;
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // Fade lengths come from the animators' durations: with 1000 ms each, the fade-in takes
        // 800 ms and the fade-out takes 100 ms.
        final int primaryDuration = (int) ((int) primaryAnimator.getDuration() * .8);
        CommonUtils.fadeIn(primary, primaryDuration);

        final int secondaryDuration = (int) ((int) secondaryAnimator.getDuration() * .1);
        CommonUtils.fadeOut(secondary, secondaryDuration, false);

        primaryAnimator.start();
        if (listener != null) listener.onClick(null);
    }
}
