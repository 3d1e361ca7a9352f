/*
 * A status badge that shows an icon, a label and an optional count bubble, tinted by threat level.
 * The whole view starts dimmed, and the count bubble starts invisible until showNumber fades it
 * in. setClickable is redirected to an inner area, so clicks are handled there rather than on this
 * layout.
 */
package com.renneza.antispy.utility.view;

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
import com.renneza.antispy.R;

public class StatusImage extends RelativeLayout {
    public View statusView;
    public RelativeLayout numContainer;
    public TextView numText;
    public RelativeLayout clickableArea;

    public StatusImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, statusView is this layout. That is why the 0.2 alpha below dims
        // the entire badge.
        statusView = LayoutInflater.from(context).inflate(R.layout.fragment_status, this, true);
        numContainer = statusView.findViewById(R.id.mNum);
        numText = statusView.findViewById(R.id.mNumText);
        clickableArea = statusView.findViewById(R.id.mClickable);

        // Initial transparency
        statusView.setAlpha(0.2f);
        numContainer.setAlpha(0f);

        // Clickable
        setClickable(false);
    }

    /**
     * When showing with a non-null number, the text is set first and then faded in over 500 ms.
     * Hiding is instant, with 0 ms duration. Either way, a non-null number is written again when
     * the animation ends; for example, showNumber(false, "3") hides at once and then sets "3".
     */
    public void showNumber(boolean show, final String number) {
        if (number != null) if (show) setNumber(number);
        // setListener replaces any listener left over from an earlier call on this view's
        // animator, so only the latest number is written at the end.
        numContainer.animate().alpha(show ? 1f : 0f).setDuration(show ? 500 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (number != null) setNumber(number);
            }
        });
    }

    @Override
    public void setClickable(boolean clickable) {
        clickableArea.setClickable(clickable);
    }

    public void setNumber(String text) {
        numText.setText(text);
    }

    /**
     * Any level other than Warning or Threat, including null, falls back to the safe green look.
     * The chosen color tints both the icon and the label.
     */
    public void setTint(DeviceStatus.ThreatLevel threatLevel) {
        int textColor = R.color.accentGreen;
        int backgroundRes = R.drawable.circle_safe;
        int imageRes = R.drawable.vector_safe;
        int textRes = R.string.safe;
        if (threatLevel == DeviceStatus.ThreatLevel.Warning) {
            textColor = R.color.accentOrange;
            backgroundRes = R.drawable.circle_warning;
            imageRes = R.drawable.vector_warning;
            textRes = R.string.warning;
        } else if (threatLevel == DeviceStatus.ThreatLevel.Threat) {
            textColor = R.color.accentRed;
            backgroundRes = R.drawable.circle_threats;
            imageRes = R.drawable.vector_threats;
            textRes = R.string.threats;
        }

        numText.setBackgroundResource(backgroundRes);
        ((AppCompatImageView) statusView.findViewById(R.id.mImage)).setImageResource(imageRes);
        ImageViewCompat.setImageTintList((AppCompatImageView) statusView.findViewById(R.id.mImage), ColorStateList.valueOf(ContextCompat.getColor(getContext(), textColor)));
        ((TextView) statusView.findViewById(R.id.mText)).setTextColor(ContextCompat.getColor(getContext(), textColor));
        ((TextView) statusView.findViewById(R.id.mText)).setText(textRes);
    }
}
