package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsInApp;

import app.breach.LicenceManager;
import app.util.CommonUtils;

/**
 * Activates the looked-up licence for the shown customer.
 */
public class ActivateButtonClick implements View.OnClickListener {
    public final SettingsInApp app;

    public ActivateButtonClick(SettingsInApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        // The summary gives way to the loading view while the licence is registered.
        CommonUtils.fadeOut(app.summaryView, 200, false);
        CommonUtils.fadeIn(app.loadingView, 200);
        // With no licence looked up, registration runs without an expiry check.
        LicenceManager manager = app.licenceManager;
        // checkExpiry writes the expire date that storeLicence reads; an expired licence stops
        // here with its status shown.
        if (manager.licence == null || manager.checkExpiry()) manager.registerLicence();
    }
}
