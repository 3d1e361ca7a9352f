package app.breach;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Listener to update the text color of a text view with the animated color value.
 */
public class TextColorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final TextView textView;

    public TextColorUpdater(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer colors, as ValueAnimator.ofArgb does; any other type
        // fails the cast.
        textView.setTextColor((int) animation.getAnimatedValue());
    }
}
