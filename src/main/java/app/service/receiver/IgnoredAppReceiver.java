/*
 * Adds the package named in the intent to the service's camera-usage ignore set, writing the set
 * to preferences only when the package is new. It then dismisses the notification whose id the
 * intent carries.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.antispy.service.BackgroundService;

public class IgnoredAppReceiver extends BroadcastReceiver {

    //<editor-fold desc="Variables">
    public final BackgroundService backgroundService;
    //</editor-fold>

    public IgnoredAppReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("packageName");
        // Set.add returns false for a duplicate, so repeated requests skip the preference write.
        if (packageName != null && !packageName.isEmpty() && backgroundService.cameraIgnoredApps.add(packageName)) {
            backgroundService.preferences.putStringSet("camera_usage_ignored_apps", backgroundService.cameraIgnoredApps);
        }
        // This runs even when the package name is missing or empty; a missing id cancels
        // notification 0.
        backgroundService.notificationManager.cancel(intent.getIntExtra("id", 0));
    }

}
