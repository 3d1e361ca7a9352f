package app.breach;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener to fade out a {@link View} after the animation has been canceled.
 * The view will be fully transparent after the animation, without changing its {@code visibility}.
 */
public class FadeCancelListener extends AnimatorListenerAdapter {

    public final View view;

    public FadeCancelListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only cancellation triggers this. ViewPropertyAnimator starts by itself, reaching full
        // transparency over one second.
        view.animate().alpha(0).setDuration(1000);
    }
}
