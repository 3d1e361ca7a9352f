/*
 * A compound button that switches between visual modes, each with its own title, text color and
 * background. setMode animates both the text color and the background from their current state to
 * the new one over 300 ms. setText overrides the title without changing the mode.
 */
package com.renneza.antispy.utility.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.breach.TextColorUpdater;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

public class MainButton extends LinearLayout {

    public enum ButtonMode {
        Green,
        Orange,
        Red,
        Fix,
        Scan,
        Disabled
    }

    /**
     * Starts as null. Calling setMode(null) before any other mode is set returns early and does
     * nothing.
     */
    public ButtonMode mode;
    public View buttonView;

    public MainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because attachToRoot is true, inflate returns this layout itself. The child ids are
        // looked up through it.
        buttonView = LayoutInflater.from(context).inflate(R.layout.fragment_button, this, true);
    }

    public void setMode(ButtonMode buttonMode) {
        // Setting the mode it already has is a no-op, so the fade animations do not restart.
        if (mode == buttonMode) return;
        else mode = buttonMode;
        // These defaults serve Green: the scan title with green text and background. Orange and
        // Red keep the scan title and change only the color and background.
        int textColor = R.color.accentGreen;
        int backgroundRes = R.drawable.button_scan_green;
        String title = getContext().getString(R.string.scan);
        if (mode == ButtonMode.Orange) {
            textColor = R.color.accentOrange;
            backgroundRes = R.drawable.button_scan_orange;
        } else if (mode == ButtonMode.Red) {
            textColor = R.color.accentRed;
            backgroundRes = R.drawable.button_scan_red;
        } else if (mode == ButtonMode.Fix) {
            title = getContext().getString(R.string.fix);
            textColor = android.R.color.white;
            backgroundRes = R.drawable.button_scan_fix;
        } else if (mode == ButtonMode.Scan) {
            title = getContext().getString(R.string.stop);
            textColor = android.R.color.white;
            backgroundRes = R.drawable.button_scan_cancel;
        } else if (mode == ButtonMode.Disabled) {
            title = getContext().getString(R.string.accept);
            textColor = android.R.color.white;
            backgroundRes = R.drawable.button_scan_disabled;
        }

        ((TextView) buttonView.findViewById(R.id.mText)).setText(title);
        final TextView mText = buttonView.findViewById(R.id.mText);
        // The color animates from whatever the text shows right now. A change made mid-animation
        // therefore starts from the color already reached.
        int colorFrom = mText.getCurrentTextColor();
        int colorTo = ContextCompat.getColor(getContext(), textColor);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(300);
        colorAnimation.addUpdateListener(new TextColorUpdater(mText));
        colorAnimation.start();

        Drawable oldBackground = buttonView.findViewById(R.id.mMain).getBackground();
        Drawable newBackground = ContextCompat.getDrawable(getContext(), backgroundRes);
        // Layer 0 is the current background and layer 1 is the target. startTransition fades from
        // layer 0 to layer 1, and cross-fade lets the old layer fade out while the new one fades
        // in.
        Drawable[] drawables = new Drawable[2];
        drawables[0] = oldBackground;
        drawables[1] = newBackground;
        final TransitionDrawable background = new TransitionDrawable(drawables);
        background.setCrossFadeEnabled(true);
        buttonView.findViewById(R.id.mMain).setBackground(background);
        background.startTransition(300);
    }

    /**
     * Changes only the label. The mode, colors and background stay as they are.
     */
    public void setText(String text) {
        ((TextView) buttonView.findViewById(R.id.mText)).setText(text);
    }
}
