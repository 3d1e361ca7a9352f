package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.antispy.activity.settings.SettingsInApp;
import com.renneza.antispy.activity.settings.SettingsProtection;

public class ProtectionSwitchRowClick implements View.OnClickListener {

    /* ... Field Declarations ... */
    public final SettingsProtection protection;
    public final SwitchMaterial switchView;


    /* ... Constructor ... */
    public ProtectionSwitchRowClick(SettingsProtection p, SwitchMaterial s) {
        this.protection = p;
        this.switchView = s;
    }

    /* ... Method Overrides ... */
    @Override
    public void onClick(View v) {
        if (protection.proEnabled) {
            switchView.performClick();
        } else {
            protection.startWithTransition(true, new Intent(protection, SettingsInApp.class));
        }
    }
}
