/*
 * Reports the outcome of a signature update on Home. Both callbacks set home.active to false and
 * show a toast; onStarted shows a try-again-later message.
 */
package app.listeners;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.Home;

import app.breach.Callbacks;
import app.breach.ToastHelper;

public class HomeUpdateCallback implements Callbacks.StatusCallback {
    public final Home home;

    public HomeUpdateCallback(Home instance) {
        home = instance;
    }

    public void onStarted() {
        // Clearing active comes before the toast on both paths, so each outcome leaves home.active
        // false even if showing the toast fails.
        home.active = false;
        ToastHelper.showToast(home, home.getString(R.string.try_again_later));
    }

    /**
     * Only updated picks the message; when true, version is formatted into the success string.
     */
    public void onCompleted(String version, boolean updated, boolean hasNewEntries) {
        home.active = false;
        // hasNewEntries plays no part here; for example, updated true with version v yields the
        // success string with v formatted in.
        String result = updated ? String.format(home.getString(R.string.successfull_update), version) : home.getString(R.string.no_dd_live_signature_update);
        ToastHelper.showToast(home, result);
    }
}
