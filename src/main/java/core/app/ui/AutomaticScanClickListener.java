package core.app.ui;

import android.view.View;

import com.renneza.antispy.Settings;

/** Row tap: toggles the automatic scan for pro users, else opens the purchase screen. */
public class AutomaticScanClickListener implements View.OnClickListener {
    public final Settings settings;

    public AutomaticScanClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // toggle() goes through setChecked, so the switch's checked-change listener runs too.
        if (settings.proEnabled) settings.autoScanSwitch.toggle();
        else Settings.openInApp(settings);
    }
}
