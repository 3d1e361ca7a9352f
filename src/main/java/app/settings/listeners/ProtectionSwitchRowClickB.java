/*
 * Same row behaviour as ProtectionSwitchRowClick, but fixed to the screen's camera-usage switch:
 * pro users toggle it through performClick, and others go to the in-app purchase screen.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.settings.SettingsInApp;
import com.renneza.antispy.activity.settings.SettingsProtection;

public class ProtectionSwitchRowClickB implements View.OnClickListener {

    public final SettingsProtection protection;

    public ProtectionSwitchRowClickB(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onClick(View v) {
        if (protection.proEnabled) {
            protection.cameraUsageSwitch.performClick();
        } else {
            protection.startWithTransition(true, new Intent(protection, SettingsInApp.class));
        }
    }
}
