/*
 * Appends the digit 0 to the end of the PIN field's editable text on each click, so text watchers
 * on that field see every keypress.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAuthentication;

public class AuthPinDigit0Listener implements android.view.View.OnClickListener {
    public final ActivityAuthentication authentication;

    public AuthPinDigit0Listener(ActivityAuthentication instance) {
        authentication = instance;
    }

    public void onClick(View v) {
        authentication.pinInput.getText().append("0");
    }
}
