/*
 * Builds a Runnable that refreshes Home's details list, then refreshes either the layout, when
 * details are open, or the status counts and scan button mode. The handler is stored beside the
 * runnable but not used here.
 */
package app.listeners;

import android.os.Handler;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.activity.Home;

import app.breach.Callbacks;

public class HomeTimerTask implements Callbacks.Retryable {
    public final Runnable runnable;
    public final Home home;
    public final android.os.Handler handler;


    public HomeTimerTask(Home instance, Handler handlerInstance) {
        home = instance;
        handler = handlerInstance;
        runnable = new Runnable() {
            @Override
            public void run() {
                home.refreshDetailsList();
                if (home.detailsOpen)
                    home.refreshLayout();
                else {
                    home.updateStatusCounts();
                    // detailsOpen is checked again after updateStatusCounts, so the button mode is
                    // set only if details are still closed at that point.
                    if (!home.detailsOpen)
                        home.scanButton.setMode(DeviceStatus.instance.getButtonState());
                }
            }
        };
    }
}
