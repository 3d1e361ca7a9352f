package core.app.ui;

import android.view.View;
import android.content.Intent;

import com.renneza.antispy.TrustedInstaller;

import com.renneza.antispy.Settings;

/** Opens the trusted installers of this settings generation. */
public class TrustedInstallerClickListener implements View.OnClickListener {
    public final Settings settings;

    public TrustedInstallerClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.startWithTransition(true, new Intent(settings, TrustedInstaller.class));
    }
}
