package core.app.ui;

import android.widget.CompoundButton;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.renneza.antispy.Settings;

/** Stores device_boot and enables or disables the boot receiver to match. */
public class DeviceBootCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;
    public final ComponentName deviceBootReceiver;

    public DeviceBootCheckedChangeListener(Settings settings, ComponentName deviceBootReceiver) {
        this.settings = settings;
        this.deviceBootReceiver = deviceBootReceiver;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.prefs.putBoolean("device_boot", isChecked);
        settings.getPackageManager().setComponentEnabledSetting(deviceBootReceiver,
                isChecked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
