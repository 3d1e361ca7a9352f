/*
 * Starts a manual scan on click unless the details view is open or a scan is already running; in
 * those cases the click does nothing.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.Home;

public class HomeScanClickListener implements android.view.View.OnClickListener {
    public final Home home;

    public HomeScanClickListener(Home instance) {
        home = instance;
    }

    public void onClick(View v) {
        if (home.detailsOpen || home.scanning) {
            return;
        }
        home.startManualScan();
    }
}
