/*
 * Hands a tap to the static Settings.showLanguageDialog, with the settings screen as the context.
 */
package core.app.ui;

import android.view.View;

import com.renneza.antispy.Settings;

/** Opens the language picker. */
public class LanguageClickListener implements View.OnClickListener {
    public final Settings settings;

    public LanguageClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        Settings.showLanguageDialog(settings);
    }
}
