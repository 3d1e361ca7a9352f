/*
 * Handles the camera-usage switch on the protection settings screen. With pro enabled it stores
 * the choice, sends the app-checker intent through the screen's broadcast manager and records a
 * statistic line. Without pro it only hides the ignored-apps area.
 */
package app.settings.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsProtection;

import app.util.CommonUtils;

public class CameraUsageSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsProtection protection;

    public CameraUsageSwitchListener(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (protection.proEnabled) {
            protection.prefs.putBoolean("camera_usage", isChecked);

            // The start extra carries the new switch state, so unchecking the switch sends false
            // rather than a separate stop action.
            protection.broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.start_app_checker").putExtra("start", isChecked));

            CommonUtils.recordStatistic(protection, protection.getString(
                    isChecked ? R.string.logfile_camera_usage_enabled : R.string.logfile_camera_usage_disabled
            ));
        } else {
            // Without pro nothing is saved or broadcast, so the stored camera_usage value stays as
            // it was.
            protection.findViewById(R.id.ignoredAppsArea).setVisibility(View.GONE);
        }
    }
}
