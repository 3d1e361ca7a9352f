package lib.app.core.screens.settings;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsGeneral;

public class AppUpdateClick implements View.OnClickListener {
    public final SettingsGeneral general;

    public AppUpdateClick(SettingsGeneral general) {
        this.general = general;
    }

    @Override
    public void onClick(View v) {
        general.appUpdater.checkForUpdate(true, null);
    }
}
