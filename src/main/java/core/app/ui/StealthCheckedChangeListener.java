package core.app.ui;

import android.widget.CompoundButton;

import com.renneza.antispy.Settings;

/** Stores stealth mode (pro only). */
public class StealthCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;

    public StealthCheckedChangeListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (settings.proEnabled) settings.prefs.putBoolean("stealth_mode", isChecked);
    }
}
