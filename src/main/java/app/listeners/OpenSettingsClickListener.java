/*
 * Click handler that opens the Settings activity through Home.startWithTransition, passing true
 * and leaving the transition itself to Home.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.settings.Settings;

public class OpenSettingsClickListener implements View.OnClickListener {

    public final Home home;

    public OpenSettingsClickListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View view) {
        home.startWithTransition(true, new Intent(home, Settings.class));
    }
}
