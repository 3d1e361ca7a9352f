/*
 * Listener for a Home animator: cancelling it fades the glow view out, and each repeat applies a
 * pending duration change.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import com.renneza.antispy.activity.Home;

public class HomeFadeAnimatorListener extends AnimatorListenerAdapter {

    public final Home home;

    public final ObjectAnimator animator;

    public HomeFadeAnimatorListener(Home home, ObjectAnimator animator) {
        this.home = home;
        this.animator = animator;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Fades the glow to fully transparent over 1000 ms.
        home.glow.animate().alpha(0F).setDuration(1000);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // Home sets resetPending; clearing it here applies the new animationDuration once, at the
        // next cycle boundary, not on every repeat.
        if (home.resetPending) {
            home.resetPending = false;
            this.animator.setDuration(home.animationDuration);
        }

        super.onAnimationRepeat(animation);
    }
}
