/*
 * Stores the untrusted-installer switch under "untrusted_installer" as soon as it changes, without
 * saving the other scan settings.
 */
package app.settings.listeners;

import android.widget.CompoundButton;

import com.renneza.antispy.activity.settings.SettingsScan;

public class UntrustedInstallerCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsScan scan;

    public UntrustedInstallerCheckListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        scan.prefs.putBoolean("untrusted_installer", isChecked);
    }
}
