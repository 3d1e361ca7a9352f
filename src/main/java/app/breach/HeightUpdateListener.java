package app.breach;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

// Listener to manually change the height/weight of a views layout parameters.
public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final View view;
    public final float targetValue;
    public final View.OnClickListener listener;

    public HeightUpdateListener(View view, float targetValue, View.OnClickListener listener) {
        this.view = view;
        this.targetValue = targetValue;
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();

        // Height is 0 and the animated value is the weight, so the parent LinearLayout sets the
        // size. New params each frame drop earlier margins. The listener fires only on an exact
        // float match, so targetValue should be the animator's end value.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, value));

        // Once the target value is reached, run the listener.
        if (value == targetValue && listener != null) listener.onClick(null);
    }
}
