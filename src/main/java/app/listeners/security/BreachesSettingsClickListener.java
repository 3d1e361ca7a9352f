/*
 * Click handler on the breach screen that opens SettingsInApp and then plays the screen's close
 * transition, the same navigation AddMailClickListener uses for non-pro users.
 */
package app.listeners.security;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.screen.ScreenSecurityBreaches;
import com.renneza.antispy.activity.settings.SettingsInApp;

public class BreachesSettingsClickListener implements View.OnClickListener {

    public final ScreenSecurityBreaches screen;

    public BreachesSettingsClickListener(ScreenSecurityBreaches screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        this.screen.startActivity(new Intent(this.screen.context, SettingsInApp.class));
        ScreenSecurityBreaches.playCloseTransition(this.screen);
    }
}
