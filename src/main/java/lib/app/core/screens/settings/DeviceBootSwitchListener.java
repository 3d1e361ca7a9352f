package lib.app.core.screens.settings;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;

import app.activity.BaseActivity;

/**
 * Stores device_boot and enables or disables the boot receiver component to match.
 */
public class DeviceBootSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final BaseActivity activity;
    public final ComponentName deviceBoot;

    public DeviceBootSwitchListener(BaseActivity activity, ComponentName deviceBoot) {
        this.activity = activity;
        this.deviceBoot = deviceBoot;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.prefs.putBoolean("device_boot", isChecked);
        activity.getPackageManager().setComponentEnabledSetting(deviceBoot,
                isChecked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
