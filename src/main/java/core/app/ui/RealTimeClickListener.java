package core.app.ui;

import android.view.View;

import com.renneza.antispy.Settings;

/** Row tap: toggles real-time protection for pro users, else opens the purchase screen. */
public class RealTimeClickListener implements View.OnClickListener {
    public final Settings settings;

    public RealTimeClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Pro users flip the switch, which runs its checked-change listener. Others go to the
        // purchase screen.
        if (settings.proEnabled) settings.realTimeSwitch.toggle();
        else Settings.openInApp(settings);
    }
}
