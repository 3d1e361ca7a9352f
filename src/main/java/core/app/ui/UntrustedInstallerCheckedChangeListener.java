package core.app.ui;

import android.widget.CompoundButton;
import android.view.View;
import android.widget.LinearLayout;

import com.renneza.antispy.Settings;

/** Stores the untrusted-installer check and shows the installer area while it is on. */
public class UntrustedInstallerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;
    public final LinearLayout modifyInstaller;

    public UntrustedInstallerCheckedChangeListener(Settings settings, LinearLayout modifyInstaller) {
        this.settings = settings;
        this.modifyInstaller = modifyInstaller;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.prefs.putBoolean("untrusted_installer", isChecked);
        modifyInstaller.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
