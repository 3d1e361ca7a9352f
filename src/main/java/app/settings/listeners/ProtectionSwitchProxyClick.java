package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsProtection;

public class ProtectionSwitchProxyClick implements View.OnClickListener {

    /* ... Field Declarations ... */
    public final SettingsProtection protection;

    /* ... Constructor ... */
    public ProtectionSwitchProxyClick(SettingsProtection p) {
        this.protection = p;
    }

    /* ... Method Overrides ... */
    @Override
    public void onClick(View v) {
        protection.passcodeSwitch.performClick();
    }
}
