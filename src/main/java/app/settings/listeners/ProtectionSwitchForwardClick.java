package app.settings.listeners;

import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.antispy.activity.settings.SettingsProtection;

public class ProtectionSwitchForwardClick implements View.OnClickListener {

    /* ... Field Declarations ... */
    public final SwitchMaterial switchView;

    /* ... Constructor ... */
    public ProtectionSwitchForwardClick(SettingsProtection p, SwitchMaterial s) {
        this.switchView = s;
    }

    /* ... Method Overrides ... */
    @Override
    public void onClick(View v) {
        switchView.performClick();
    }
}
