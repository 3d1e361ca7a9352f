/*
 * Forwards a click from another view to the protection screen's passcode switch, which then
 * responds as if the user had tapped it directly.
 */
package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsProtection;

public class ProtectionSwitchProxyClick implements View.OnClickListener {

    public final SettingsProtection protection;

    public ProtectionSwitchProxyClick(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onClick(View v) {
        protection.passcodeSwitch.performClick();
    }
}
