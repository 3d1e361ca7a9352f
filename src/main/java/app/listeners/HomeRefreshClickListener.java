/*
 * On click, calls closeSettings on the Home activity passed to the constructor; nothing else
 * happens.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.Home;

public class HomeRefreshClickListener implements android.view.View.OnClickListener {
    public final Home home;

    public HomeRefreshClickListener(Home instance) {
        home = instance;
    }

    public void onClick(View view) {
        home.closeSettings();
    }
}
