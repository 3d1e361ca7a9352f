/*
 * Appends the digit 6 to the end of the PIN field's editable text on each click, so text watchers
 * on that field see every keypress.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAuthentication;

public class AuthPinDigit6Listener implements android.view.View.OnClickListener {
    public final ActivityAuthentication authentication;

    public AuthPinDigit6Listener(ActivityAuthentication instance) {
        authentication = instance;
    }

    public void onClick(View view) {
        authentication.pinInput.getText().append("6");
    }
}
