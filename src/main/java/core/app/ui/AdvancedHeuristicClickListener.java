package core.app.ui;

import android.view.View;
import android.widget.Switch;

import com.renneza.antispy.Settings;

/** Row tap: toggles advanced heuristics for pro users, else opens the purchase screen. */
public class AdvancedHeuristicClickListener implements View.OnClickListener {
    public final Settings settings;
    public final Switch heuristicSwitch;

    public AdvancedHeuristicClickListener(Settings settings, Switch heuristicSwitch) {
        this.settings = settings;
        this.heuristicSwitch = heuristicSwitch;
    }

    @Override
    public void onClick(View v) {
        // toggle() goes through setChecked, so any checked-change listener on the switch runs as
        // if the user had flipped it.
        if (settings.proEnabled) heuristicSwitch.toggle();
        else Settings.openInApp(settings);
    }
}
