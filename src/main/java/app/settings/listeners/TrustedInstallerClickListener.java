/*
 * Opens the trusted-installer list screen from the scan settings, with the app's opening
 * transition.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.ActivityTrustedInstaller;
import com.renneza.antispy.activity.settings.SettingsScan;

public class TrustedInstallerClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public TrustedInstallerClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        // Passing true plays the open animations set in BaseActivity.
        scan.startWithTransition(true, new Intent(scan, ActivityTrustedInstaller.class));
    }
}
