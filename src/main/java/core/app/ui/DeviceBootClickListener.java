/*
 * Listens for taps on the settings screen's start-on-boot row.
 */
package core.app.ui;

import android.view.View;

import com.renneza.antispy.Settings;

/** Row tap: toggles the start-on-boot switch. */
public class DeviceBootClickListener implements View.OnClickListener {
    public final Settings settings;

    public DeviceBootClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // No pro check applies here, unlike the automatic-scan row.
        settings.deviceBootSwitch.toggle();
    }
}
