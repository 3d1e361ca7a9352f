package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.ActivityAuthentication;
import com.renneza.antispy.activity.settings.SettingsProtection;

public class AuthenticationLaunchClick implements View.OnClickListener {

    /* ... Field Declarations ... */
    public final SettingsProtection protection;

    /* ... Constructor ... */
    public AuthenticationLaunchClick(SettingsProtection p) {
        this.protection = p;
    }

    /* ... Method Overrides ... */
    @Override
    public void onClick(View v) {
        // [toggle passcodeSwitch first]
        protection.passcodeSwitch.setChecked(!protection.passcodeSwitch.isChecked());
        
        Intent authenticationIntent = new Intent(protection, ActivityAuthentication.class);
        int authKey;
        if (protection.prefs.preferences.getString("Build", null) == null) {
            authKey = 0;
        } else {
            authKey = 1;
        }

        authenticationIntent.putExtra("auth_key", authKey);
        protection.startActivity(authenticationIntent);
    }
}
