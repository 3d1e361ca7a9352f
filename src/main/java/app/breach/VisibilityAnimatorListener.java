package app.breach;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Listener to set the visibility after an animations end to GONE or INVISIBLE.
public class VisibilityAnimatorListener extends AnimatorListenerAdapter {

    public final View view;
    public final boolean hidden;

    public VisibilityAnimatorListener(View view, boolean hidden) {
        this.view = view;
        this.hidden = hidden;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // true uses INVISIBLE, which keeps the layout space; false uses GONE, which frees it.
        view.setVisibility(hidden ? View.INVISIBLE : View.GONE);
    }
}
