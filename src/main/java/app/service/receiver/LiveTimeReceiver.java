/*
 * Starts a full scan when its action is broadcast. It first waits out any signature database build
 * and drops triggers while a scan runs. It then refreshes the licence through
 * Billing.verifyPurchases and, only in that callback, builds the progress notification and
 * launches ScanManager's task. The task's callbacks update DeviceStatus detections, the
 * notification under id 1003, the Home screen and the scan log, and showScheduledScanResult ends
 * the run. The backgroundService.scanning flag is shared state: it is set here and cleared either
 * on the early return below or by showScheduledScanResult.
 */
package app.service.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.activity.Billing;
import app.breach.Callbacks;
import app.scan.task.ScanManager;
import app.signature.database.SignatureManager;
import app.threat.match.ThreatMatch;
import app.ui.level.SensitivityLevel;
import app.util.CommonUtils;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.service.BackgroundService;

/**
 * Runs a full scan on "com.renneza.antispy.live_time": from the alarm (no extra, only while
 * automatic scan is on), from Home and the widget ("manual-scan") and after new signatures or
 * rules ("check-background", no progress notification or log lines).
 */
public class LiveTimeReceiver extends BroadcastReceiver {

    /**
     * Service that registered the receiver. It supplies the notification manager, the scan flag
     * and the Home screen reference.
     */
    public final BackgroundService backgroundService;

    public LiveTimeReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // While the signature database is still being built the scan waits: the same intent is
        // sent again once the build ends, or the scan is dismissed when it was cancelled.
        SignatureManager engine = DeviceStatus.instance.getEngine();
        if (engine.running) {
            // This assignment replaces any earlier listener, so only the latest waiting trigger's
            // listener stays set.
            engine.listener = new Callbacks.Refreshable() {
                @Override
                public void onProgress(String progress) {
                    try {
                        // Any failure reaching the Home screen is ignored; the scan does not
                        // depend on it.
                        backgroundService.homeActivity.get().setScanProgress(progress);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onResult(boolean cancelled) {
                    if (cancelled) BackgroundService.showScheduledScanResult(backgroundService, true, false);
                    else context.sendBroadcast(intent);
                }
            };
            return;
        }

        // A second trigger during a scan is dropped; showScheduledScanResult clears the flag.
        if (backgroundService.scanning) return;
        // Set before the asynchronous purchase check, so a trigger that arrives while the check
        // runs is already dropped.
        backgroundService.scanning = true;

        final boolean manualScan = intent.getBooleanExtra("manual-scan", false);
        final boolean checkBackground = intent.getBooleanExtra("check-background", false);
        // The scan starts only after the licence check, so the stored licence state is current
        // before scanning.
        Billing.verifyPurchases(context, true, v -> {
            if (!manualScan && !checkBackground) {
                // Only the alarm honours the automatic scan setting, and only it sets the next alarm.
                if (!Settings.isAutomaticScanEnabled(context)) {
                    // Cleared here because no scan will run to clear it in
                    // showScheduledScanResult.
                    backgroundService.scanning = false;
                    return;
                }
                // The next alarm is set before this scan begins.
                Settings.scheduleLiveTime(context);
            }

            // Built once and reused, so each percent update reposts the same notification under id
            // 1003.
            final NotificationCompat.Builder progressNotification = BackgroundService.buildChannelNotification(backgroundService,
                    "live_scan", "Scheduled Scan", SensitivityLevel.LOW);
            progressNotification.addAction(0, backgroundService.getString(android.R.string.cancel),
                    PendingIntent.getBroadcast(backgroundService, 0, new Intent("com.renneza.antispy.cancel_live_scan"), 0));
            progressNotification.setContentTitle(backgroundService.getString(R.string.scanning) + "...");
            progressNotification.setContentText("0%");
            // Indeterminate until the first percent arrives.
            progressNotification.setProgress(100, 0, true);
            progressNotification.setContentIntent(BackgroundService.createActivityIntent(backgroundService, Home.class));
            // Ongoing, so it cannot be swiped away during the scan; the Cancel action broadcasts
            // com.renneza.antispy.cancel_live_scan.
            progressNotification.setOngoing(true);
            progressNotification.setShowWhen(false);

            ScanManager.currentTask = new ScanManager.ScanAsyncTask(backgroundService, new Callbacks.Updatable() {
                // Becomes true once any detection reported during this scan is accepted as new by
                // addDetection.
                boolean newFound = false;

                @Override
                public void onScanStarted() {
                    // Every scan, background checks included, clears the never-scanned warning.
                    DeviceStatus.instance.removeWarning("com.renneza.antispy.never_scanned");
                    if (!checkBackground) {
                        CommonUtils.recordStatistic(backgroundService, backgroundService.getString(manualScan ? R.string.scan_start_manually : R.string.logfile_scheduledScan_started));
                        backgroundService.notificationManager.notify(1003, progressNotification.build());
                        try {
                            backgroundService.homeActivity.get().startScan();
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onScanProgress(String path, String packageName, ThreatMatch result) {
                    // A clean package drops any earlier finding for it.
                    if (result != null) {
                        // newFound is raised only when addDetection returns true.
                        if (DeviceStatus.instance.addDetection(result)) newFound = true;
                    } else {
                        DeviceStatus.instance.removeResult(packageName);
                    }
                }

                @Override
                public void onPercentUpdate(String percent) {
                    if (!checkBackground) {
                        progressNotification.setContentText(percent + "%");
                        // percent must be a whole-number string; "37" gives a determinate bar at
                        // 37 of 100.
                        progressNotification.setProgress(100, Integer.parseInt(percent), false);
                        // The colour follows the current device status, which can change as
                        // detections arrive.
                        progressNotification.setColor(ContextCompat.getColor(backgroundService, DeviceStatus.instance.getStatusColor()));
                        backgroundService.notificationManager.notify(1003, progressNotification.build());
                    }
                    try {
                        // The Home screen gets progress even during background checks.
                        backgroundService.homeActivity.get().setScanProgress(percent);
                    } catch (Exception ignored) {
                    }
                }

                // A finished alarm or manual scan passes true to showScheduledScanResult. A
                // cancelled one passes false unless newFound. A background check passes true only
                // when newFound.
                @Override
                public void onScanFinished(boolean cancelled) {
                    if (!checkBackground) {
                        CommonUtils.recordStatistic(backgroundService, backgroundService.getString(cancelled ?
                                (manualScan ? R.string.manual_canceled : R.string.scheduled_canceled) :
                                (manualScan ? R.string.manual_finished : R.string.scheduled_finished)));
                    }
                    // A background check only reports when it found something new.
                    BackgroundService.showScheduledScanResult(backgroundService, cancelled,
                            (!cancelled && !checkBackground) || newFound);
                }
            }, null);
            // The task is stored in ScanManager.currentTask before it starts.
            ScanManager.currentTask.execute();
        });
    }
}
