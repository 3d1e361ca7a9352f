/*
 * A RelativeLayout badge that inflates a status layout and starts dimmed to disabledAlpha, with
 * its count bubble hidden and clicks turned off. setTint swaps the icon, label, colors and bubble
 * background for a threat level. showNumber fades the count bubble in or hides it. Clickability
 * and click listeners go to the inner mClickable area rather than to this layout.
 */
package com.renneza.security.lite.utility.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.renneza.antispy.DeviceStatus;
import com.renneza.security.lite.R;

/**
 * Status badge showing an icon, label and optional count bubble, tinted by DeviceStatus.ThreatLevel.
 */
public class StatusImage extends RelativeLayout {
    /**
     * Alpha applied to the whole badge when it is created.
     */
    public static final float disabledAlpha = 0.2f;
    private View view;
    /**
     * mNum is the count bubble whose alpha is animated; mClickable is the inner area that takes
     * clicks.
     */
    private RelativeLayout mNum, mClickable;
    private TextView mNumText;

    public StatusImage(Context context) {
        super(context);
        init(context);
    }

    public StatusImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public StatusImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.fragment_status, this, true);
        mNum = view.findViewById(R.id.mNum);
        mNumText = view.findViewById(R.id.mNumText);
        mClickable = view.findViewById(R.id.mClickable);

        // Since inflate attached the layout to this one, view is the badge itself, so the whole
        // badge starts dimmed.
        view.setAlpha(disabledAlpha);
        mNum.setAlpha(0);
        // This goes through the override below, so mClickable must already be assigned at this
        // point.
        setClickable(false);
    }

    public void setNumber(String number) {
        mNumText.setText(number);
    }

    /**
     * For example, showNumber(true, "3") sets "3" first and fades the bubble to alpha 1 over 500
     * ms; showNumber(false, "0") hides it at once with duration 0, then sets "0" when the
     * animation ends. A null num leaves the text as it is.
     */
    public void showNumber(boolean show, final String num) {
        if (num != null && show) setNumber(num);
        // animate() returns the view's shared animator, so setListener replaces the listener from
        // any earlier call.
        mNum.animate().alpha(show ? 1f : 0f).setDuration(show ? 500 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // When hiding, this callback is the only place the new text is set.
                if (num != null)
                    setNumber(num);
            }
        });
    }

    @Override
    public void setClickable(boolean clickable) {
        // super is not called, so this layout's own clickable flag stays unchanged and only the
        // inner area changes.
        mClickable.setClickable(clickable);
    }

    public void addOnClickListener(OnClickListener onClickListener) {
        mClickable.setOnClickListener(onClickListener);
    }

    /**
     * Any level other than Warning or Threat, null included, gets the green safe look.
     */
    public void setTint(DeviceStatus.ThreatLevel status) {
        int color = R.color.accentGreen;
        int background = R.drawable.circle_safe;
        int image = R.drawable.vector_safe;
        int text = R.string.safe;

        if (status == DeviceStatus.ThreatLevel.Warning) {
            color = R.color.accentOrange;
            background = R.drawable.circle_warning;
            image = R.drawable.vector_warning;
            text = R.string.warning;
        } else if (status == DeviceStatus.ThreatLevel.Threat) {
            color = R.color.accentRed;
            background = R.drawable.circle_threats;
            image = R.drawable.vector_threats;
            text = R.string.threats;
        }

        // The count bubble's background follows the level, so the count matches the badge colors.
        mNumText.setBackgroundResource(background);
        ((AppCompatImageView) view.findViewById(R.id.mImage)).setImageResource(image);
        // The tint is applied on top of the image resource set just above.
        ImageViewCompat.setImageTintList(view.findViewById(R.id.mImage), ColorStateList.valueOf(ContextCompat.getColor(getContext(), color)));
        ((TextView) view.findViewById(R.id.mText)).setTextColor(ContextCompat.getColor(getContext(), color));
        ((TextView) view.findViewById(R.id.mText)).setText(text);
    }
}
