package core.app.ui;

import android.view.View;
import android.widget.Switch;

import com.renneza.antispy.Settings;

/** Row tap: toggles stealth mode for pro users, else opens the purchase screen. */
public class StealthClickListener implements View.OnClickListener {
    public final Settings settings;
    public final Switch stealthSwitch;

    public StealthClickListener(Settings settings, Switch stealthSwitch) {
        this.settings = settings;
        this.stealthSwitch = stealthSwitch;
    }

    @Override
    public void onClick(View v) {
        if (settings.proEnabled) stealthSwitch.toggle();
        else Settings.openInApp(settings);
    }
}
