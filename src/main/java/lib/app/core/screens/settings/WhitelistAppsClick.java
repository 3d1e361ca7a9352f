package lib.app.core.screens.settings;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.ActivityAllowedApps;
import com.renneza.antispy.activity.settings.SettingsProtection;

public class WhitelistAppsClick implements View.OnClickListener {
    public final SettingsProtection protection;

    public WhitelistAppsClick(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onClick(View v) {
        protection.startWithTransition(true, new Intent(protection, ActivityAllowedApps.class));
    }
}
