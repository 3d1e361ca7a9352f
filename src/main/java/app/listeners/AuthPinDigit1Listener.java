/*
 * Appends the digit 1 to the end of the PIN field's editable text on each click, so text watchers
 * on that field see every keypress.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAuthentication;

public class AuthPinDigit1Listener implements android.view.View.OnClickListener {
    public final ActivityAuthentication authentication;

    public AuthPinDigit1Listener(ActivityAuthentication instance) {
        authentication = instance;
    }

    public void onClick(View v) {
        authentication.pinInput.getText().append("1");
    }
}
