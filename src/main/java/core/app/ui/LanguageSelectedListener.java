/*
 * Handles a pick in the language list shown by the settings screen.
 */
package core.app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.util.locale.LocaleHelper;
import com.renneza.antispy.Settings;

/** Stores the picked language, applies it and re-creates the screen in it. */
public class LanguageSelectedListener implements AdapterView.OnItemClickListener {
    public final Settings settings;

    public LanguageSelectedListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes languageAdapter.languages, so the list must show the adapter's
        // order. Only the locale's language code is stored, so "en" is saved for an English
        // locale.
        settings.prefs.putString("language", settings.languageAdapter.languages[position].locale.getLanguage());
        LocaleHelper.applyLanguage(settings);
        // Recreating after applying the language rebuilds the screen with the new language's
        // resources.
        settings.recreate();
    }
}
