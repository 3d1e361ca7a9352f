package lib.app.core.screens.settings;

import android.view.View;
import android.widget.AdapterView;

import app.breach.DialogBuilder;
import app.util.locale.LocaleHelper;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsGeneral;

/**
 * Opens the language picker. The chosen language is stored under "language", applied, and the
 * screen is re-created in it.
 */
public class LanguageRowClick implements View.OnClickListener {
    public final SettingsGeneral general;

    public LanguageRowClick(SettingsGeneral general) {
        this.general = general;
    }

    @Override
    public void onClick(View v) {
        DialogBuilder builder = new DialogBuilder(general);
        builder.setTitleText(general.getString(R.string.change_language));
        builder.setItemAdapter(general.languageSelector, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                general.prefs.putString("language", general.languageSelector.languages[position].locale.getLanguage());
                LocaleHelper.applyLanguage(general);
                general.recreate();
            }
        });
        builder.setNegativeButtonRes(android.R.string.cancel, null);
        builder.show();
    }
}
