package core.app.ui;

import android.widget.CompoundButton;

import com.renneza.antispy.Settings;

/** Stores real-time protection (pro only). */
public class RealTimeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;

    public RealTimeCheckedChangeListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (settings.proEnabled) settings.prefs.putBoolean("real_time", isChecked);
    }
}
