/*
 * Clears the stored customer and swaps the summary panel for the registration form, with 200 ms
 * fades.
 */
package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsInApp;

import app.util.CommonUtils;

/**
 * "Not <name>?": forgets the stored customer and opens the new-customer form.
 */
public class NotUserClick implements View.OnClickListener {
    public final SettingsInApp app;

    public NotUserClick(SettingsInApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        // Only the "customer" preference is removed.
        app.prefs.remove("customer");
        CommonUtils.fadeOut(app.summaryView, 200, false);
        CommonUtils.fadeIn(app.registerView, 200);
    }
}
