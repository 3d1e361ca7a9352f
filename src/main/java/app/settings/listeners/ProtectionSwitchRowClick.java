/*
 * Row click handler for a switch on the protection screen. Pro users get the click forwarded to
 * the given switch, and everyone else is sent to the in-app purchase screen.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.antispy.activity.settings.SettingsInApp;
import com.renneza.antispy.activity.settings.SettingsProtection;

public class ProtectionSwitchRowClick implements View.OnClickListener {

    public final SettingsProtection protection;
    public final SwitchMaterial switchView;

    public ProtectionSwitchRowClick(SettingsProtection protection, SwitchMaterial switchView) {
        this.protection = protection;
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        if (protection.proEnabled) {
            switchView.performClick();
        } else {
            // Non-pro users never reach the switch, so its state stays unchanged and its change
            // listener does not run for them.
            protection.startWithTransition(true, new Intent(protection, SettingsInApp.class));
        }
    }
}
