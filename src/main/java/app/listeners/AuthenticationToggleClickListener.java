/*
 * Flips the PIN dots between visible and gone, based on the first digit's current visibility, then
 * gives the toggle the matching label.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAuthentication;

public class AuthenticationToggleClickListener implements android.view.View.OnClickListener {
    public final ActivityAuthentication authentication;

    public AuthenticationToggleClickListener(ActivityAuthentication instance) {
        authentication = instance;
    }

    public void onClick(View v) {
        authentication.setDotsVisibility(authentication.digit1Text.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        // Reads digit1Text's visibility after setDotsVisibility has run: gone picks the show text,
        // anything else the hide text.
        authentication.showPinToggle.setText(authentication.digit1Text.getVisibility() == View.GONE ? R.string.auth_pin_show : R.string.auth_pin_hide);
    }
}
