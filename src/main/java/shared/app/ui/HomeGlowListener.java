package shared.app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import com.renneza.antispy.Home;

/** Glow rotation of the older Home: takes up a new rotation period at the next repeat. */
public class HomeGlowListener extends AnimatorListenerAdapter {
    public final Home home;
    public final ObjectAnimator animator;

    public HomeGlowListener(Home home, ObjectAnimator animator) {
        this.home = home;
        this.animator = animator;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (home.refreshPending) {
            home.refreshPending = false;
            animator.setDuration(home.animationDuration);
        }
        super.onAnimationRepeat(animation);
    }
}
