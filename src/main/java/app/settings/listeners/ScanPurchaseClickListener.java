/*
 * With pro, a click on the row toggles the auto-scan switch through performClick, which also fires
 * that switch's listener; without pro it opens the in-app purchase screen with a transition.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.settings.SettingsInApp;
import com.renneza.antispy.activity.settings.SettingsScan;

public class ScanPurchaseClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public ScanPurchaseClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View view) {
        if (scan.proEnabled)
            scan.autoScanSwitch.performClick();
        else
            scan.startWithTransition(true, new Intent(scan, SettingsInApp.class));
    }
}
