package shared.app.ui;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.Settings;
import com.renneza.antispy.Home;

/** Gear of the older Home: opens its settings screen. */
public class HomeSettingsListener implements View.OnClickListener {
    public final Home home;

    public HomeSettingsListener(Home home) { this.home = home; }

    @Override
    public void onClick(View v) { home.startWithTransition(true, new Intent(home, Settings.class)); }
}
