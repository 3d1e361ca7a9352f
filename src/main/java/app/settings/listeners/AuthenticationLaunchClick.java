/*
 * Click handler on the protection settings screen that flips the passcode switch and then opens
 * the authentication activity, passing an auth_key extra that reflects whether a Build preference
 * is stored.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.ActivityAuthentication;
import com.renneza.antispy.activity.settings.SettingsProtection;

public class AuthenticationLaunchClick implements View.OnClickListener {

    public final SettingsProtection protection;

    public AuthenticationLaunchClick(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onClick(View v) {
        // The switch is flipped before the activity starts, so it shows the new state at once.
        protection.passcodeSwitch.setChecked(!protection.passcodeSwitch.isChecked());
        
        Intent authenticationIntent = new Intent(protection, ActivityAuthentication.class);
        int authKey;
        // A missing Build string gives 0 and any stored value gives 1, so an empty but present
        // string also gives 1.
        if (protection.prefs.preferences.getString("Build", null) == null) {
            authKey = 0;
        } else {
            authKey = 1;
        }

        authenticationIntent.putExtra("auth_key", authKey);
        protection.startActivity(authenticationIntent);
    }
}
