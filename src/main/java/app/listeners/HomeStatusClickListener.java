/*
 * Routes status clicks by Home's state. With details open, it advances the details adapter unless
 * there are no results. During a scan it asks to confirm cancelling; otherwise it starts a manual
 * scan.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.activity.Home;

public class HomeStatusClickListener implements android.view.View.OnClickListener {
    public final Home home;

    public HomeStatusClickListener(Home instance) {
        home = instance;
    }

    public void onClick(View v) {
        if (home.detailsOpen) {
            if (DeviceStatus.instance.hasNoResults())
                return;
            home.detailsAdapter.processNext();
        } else if (home.scanning) {
            home.confirmCancelScan();
        } else {
            home.startManualScan();
        }
    }
}
