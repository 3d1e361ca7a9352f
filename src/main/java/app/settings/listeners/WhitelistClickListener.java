/*
 * Opens the whitelisted apps screen from the scan settings, animated through
 * BaseActivity.startWithTransition.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.WhitelistedApps;
import com.renneza.antispy.activity.settings.SettingsScan;

public class WhitelistClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public WhitelistClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.startWithTransition(true, new Intent(scan, WhitelistedApps.class));
    }
}
