/*
 * A LinearLayout that inflates a scan-button layout and switches its label, text color and
 * background among the modes of ButtonMode. setMode is the main path: it picks string, color and
 * drawable resources for the mode, animates the label's text color over 300 ms and cross-fades the
 * background over the same time. oldMode remembers the last mode so that repeated calls with the
 * same mode do nothing.
 */
package com.renneza.security.lite.utility.view;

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

import androidx.core.content.ContextCompat;

import com.renneza.security.lite.R;
import app.breach.TextColorUpdater;

public class MainButton extends LinearLayout {
    private View view;
    /**
     * Last mode applied by setMode; it starts as null, so the first call always runs, even for
     * Green.
     */
    private MainButton.ButtonMode oldMode;

    public MainButton(Context context) {
        super(context);
        init(context);
    }

    public MainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MainButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, inflate returns this layout itself, so view is this MainButton
        // and its lookups search the inflated children.
        view = LayoutInflater.from(context).inflate(R.layout.fragment_button, this, true);
    }

    public void setText(String text) {
        ((TextView) view.findViewById(R.id.mText)).setText(text);

    }

    public void setMode(MainButton.ButtonMode mode) {
        // Skipping a repeated mode keeps the animations from restarting and stops another
        // background transition from being stacked for no change.
        if (this.oldMode == mode) return;
        this.oldMode = mode;
        // These defaults are the Green look; any mode not matched below, Green included, keeps the
        // scan title, green text and green background.
        String title = getContext().getString(R.string.scan);
        int textColor = R.color.accentGreen;
        int background = R.drawable.button_scan_green;

        if (mode == ButtonMode.Orange) {
            textColor = R.color.accentOrange;
            background = R.drawable.button_scan_orange;
        } else if (mode == ButtonMode.Red) {
            textColor = R.color.accentRed;
            background = R.drawable.button_scan_red;
        } else if (mode == ButtonMode.Fix) {
            title = getContext().getString(R.string.fix);
            textColor = android.R.color.white;
            background = R.drawable.button_scan_fix;
        } else if (mode == ButtonMode.Scan) {
            title = getContext().getString(R.string.stop);
            textColor = android.R.color.white;
            background = R.drawable.button_scan_cancel;
        } else if (mode == ButtonMode.Disabled) {
            title = getContext().getString(R.string.accept);
            textColor = android.R.color.white;
            background = R.drawable.button_scan_disabled;
        }

        ((TextView) view.findViewById(R.id.mText)).setText(title);
        TextView mText = view.findViewById(R.id.mText);
        // The animation starts from the label's current color, so a change that interrupts an
        // earlier one continues from the color on screen.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mText.getCurrentTextColor(), ContextCompat.getColor(getContext(), textColor));
        colorAnimation.setDuration(300);
        colorAnimation.addUpdateListener(new TextColorUpdater(mText));
        colorAnimation.start();
        // The old background, which may itself be a transition from an earlier call, is the first
        // layer and the new drawable is the second.
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{view.findViewById(R.id.mMain).getBackground(), ContextCompat.getDrawable(getContext(), background)});
        // Cross-fading fades the first layer out while the second fades in, rather than drawing
        // the new layer over the old one.
        transition.setCrossFadeEnabled(true);
        view.findViewById(R.id.mMain).setBackground(transition);
        transition.startTransition(300);
    }

    public void addOnClickListener(OnClickListener onClickListener) {
        // Because view is this layout, the listener covers the whole button.
        view.setOnClickListener(onClickListener);
    }

    public enum ButtonMode {
        Green, Orange, Red, Fix, Scan, Disabled
    }
}
