/*
 * Cancels the running scan task held in ScanManager's static field and clears that field. When no
 * scan is running, it shows the scheduled-scan result through the service instead.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.scan.task.ScanManager;

import com.renneza.antispy.service.BackgroundService;

public class ScanStopReceiver extends BroadcastReceiver {

    //<editor-fold desc="Variables">
    public final BackgroundService backgroundService;
    //</editor-fold>

    public ScanStopReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean stopped = false;
        if (ScanManager.currentTask != null) {
            // The static field is cleared after cancelling, so a second broadcast takes the
            // no-task branch.
            ScanManager.currentTask.cancel(true);
            ScanManager.currentTask = null;
            stopped = true;
        }
        if (!stopped)
            BackgroundService.showScheduledScanResult(backgroundService, true, false);
    }

}
