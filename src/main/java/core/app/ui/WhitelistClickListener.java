package core.app.ui;

import android.view.View;
import android.content.Intent;

import com.renneza.antispy.WhitelistedApps;

import com.renneza.antispy.Settings;

/** Opens the whitelist screen. */
public class WhitelistClickListener implements View.OnClickListener {
    public final Settings settings;

    public WhitelistClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.startWithTransition(true, new Intent(settings, WhitelistedApps.class));
    }
}
