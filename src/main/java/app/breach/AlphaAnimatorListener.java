package app.breach;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Listener to set the alpha value for a view to a certain value after an animations end.
public class AlphaAnimatorListener extends AnimatorListenerAdapter {

    public final View view;
    public final float alpha;

    public AlphaAnimatorListener(View view, float alpha) {
        this.view = view;
        this.alpha = alpha;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Animator calls onAnimationEnd after a cancel as well, so the alpha is applied then too.
        view.setAlpha(alpha);
    }
}
