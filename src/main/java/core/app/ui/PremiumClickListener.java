/*
 * Forwards a tap to the static Settings.openInApp, with the settings screen as its argument.
 */
package core.app.ui;

import android.view.View;

import com.renneza.antispy.Settings;

/** Opens the purchase screen. */
public class PremiumClickListener implements View.OnClickListener {
    public final Settings settings;

    public PremiumClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        Settings.openInApp(settings);
    }
}
