/*
 * Opens the in-app settings screen from Home with a transition, then dismisses the dialog this
 * listener was built with.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.settings.SettingsInApp;

import app.breach.DialogBuilder;

public class HomeSettingsClickListener implements android.view.View.OnClickListener {
    public final Home home;
    /**
     * The dialog the button lives in; it is dismissed only after the settings launch has been
     * requested.
     */
    public final DialogBuilder sheet;

    public HomeSettingsClickListener(Home instance, DialogBuilder dialogBuilder) {
        home = instance;
        sheet = dialogBuilder;
    }

    public void onClick(View v) {
        home.startWithTransition(true, new Intent(home, SettingsInApp.class));
        sheet.dismissDialog();
    }
}
