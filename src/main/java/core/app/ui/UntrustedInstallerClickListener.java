package core.app.ui;

import android.view.View;
import android.widget.Switch;

import com.renneza.antispy.Settings;

/** Row tap: toggles the untrusted-installer check. */
public class UntrustedInstallerClickListener implements View.OnClickListener {
    public final Settings settings;
    public final Switch installerSwitch;

    public UntrustedInstallerClickListener(Settings settings, Switch installerSwitch) {
        this.settings = settings;
        this.installerSwitch = installerSwitch;
    }

    @Override
    public void onClick(View v) {
        installerSwitch.toggle();
    }
}
