/*
 * Runs as a foreground service whose ongoing notification is a small widget with icon, scan,
 * update and logs buttons. In onCreate it registers broadcast receivers: screen-on refreshes the
 * widget theme, auto and manual signature updates, package install and removal checks, and
 * scheduled or manual scans. Findings go into the shared DeviceStatus instance and are shown as
 * notifications. The Home activity can bind, call setActivity and then receive progress and
 * refresh calls. isScheduledScanRunning guards against overlapping scans, and onDestroy
 * unregisters every receiver registered here.
 */
package com.renneza.security.lite.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renneza.deepdetective.BroadcastListener;
import com.renneza.deepdetective.DeepDetective;
import com.renneza.deepdetective.Listener;
import com.renneza.deepdetective.database.Database;
import com.renneza.deepdetective.scan.Scan;
import app.threat.match.ThreatMatch;
import app.activity.Billing;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.activity.ActivityLogs;
import com.renneza.antispy.activity.Home;
import com.renneza.security.lite.R;
import com.renneza.antispy.activity.settings.Settings;
import app.ui.level.SensitivityLevel;
import com.renneza.security.lite.utility.Logfile;
import app.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class BackgroundService extends Service {

    /**
     * The widget notification keeps ID_FOREGROUND. Scan progress and the scan result share
     * ID_SCAN, so the result takes the place of the progress bar.
     */
    private final static int ID_FOREGROUND = 1000;
    public final static int ID_SIGNATURE = 1001;
    private final static int ID_SCAN = 1003;

    /**
     * Theme last used for the widget layout; the runnable rebuilds the notification only when the
     * current theme differs from this value.
     */
    private boolean isNightMode = false;

    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    /**
     * Held in fields so onDestroy can unregister the same instances.
     */
    private BroadcastReceiver autoUpdate, startUpdate, scheduledScan, scheduledScanCancel, screenChange;
    /**
     * Set when a scan run is accepted, and cleared in showScanResults or when an automatic scan is
     * skipped because it is disabled; while true, further scan broadcasts are dropped.
     */
    private boolean isScheduledScanRunning = false;
    /**
     * Keeps broadcastListener.registerUpdates from being called again on repeated auto_update
     * broadcasts while updates stay enabled.
     */
    private boolean isAutoUpdateRegistered = false;
    private BroadcastListener broadcastListener;
    /**
     * Created when the service is constructed, so it posts to that thread's looper, the main
     * thread for a service.
     */
    private final Handler handler = new Handler();

    /**
     * Returned from onBind so a bound client can call getService and reach this instance directly.
     */
    private final IBinder mBinder = new BackgroundServiceBinder();

    public class BackgroundServiceBinder extends Binder {
        public BackgroundService getService() {
            // Return this instance so clients can call public methods
            return BackgroundService.this;
        }
    }

    /**
     * A weak reference, so the service does not keep Home alive. It is null before setActivity and
     * after onUnbind; the try blocks around each activity.get() call also absorb the
     * NullPointerException in that case.
     */
    private WeakReference<Home> activity;

    public void setActivity(Home activity) {
        this.activity = new WeakReference<>(activity);
    }

    private DeviceStatus getApp() {
        return DeviceStatus.instance;
    }

    /**
     * Static so it can be called without a running service. It posts a low-priority notification
     * under ID_SIGNATURE, so a newer update notice takes the place of the older one, and writes
     * the new version to the log file.
     */
    public static void signatureUpdateNotification(Context context, String version) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null)
            return;

        NotificationCompat.Builder mBuilder = getNotification(context, "signature_update", "Signature Update", SensitivityLevel.LOW);
        mBuilder.setContentTitle(context.getString(R.string.signature_updated_to));
        mBuilder.setContentText(String.format(Locale.getDefault(), context.getString(R.string.new_version), version));
        mBuilder.setContentIntent(getPendingIntent(context, Home.class));

        notificationManager.notify(BackgroundService.ID_SIGNATURE, mBuilder.build());
        Logfile.write(context, String.format(context.getString(R.string.logilfe_signature_update), version));
    }

    /**
     * Builds a notification on the channel "<package>_<channelID>", for example
     * "<package>_widget", and uses the same string for the builder and for the channel. From
     * Android O it creates that channel first. Creating a channel that already exists does not
     * change its importance, so a channel keeps the level it was first created with. The
     * SensitivityLevel supplies one value for the pre-O priority and another for the channel
     * importance.
     */
    public static NotificationCompat.Builder getNotification(Context context, String channelID, String channelName, SensitivityLevel priority) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName() + "_" + channelID);
        mBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.drawable.vector_logo_star : R.mipmap.ic_logo_star);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(priority.getBelow24());

        // Notification channels are required from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(context.getPackageName() + "_" + channelID, channelName, priority.getAboveAnd24());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(context.getPackageName() + "_" + channelID);
        }

        return mBuilder;
    }

    /**
     * Each PendingIntent from here uses request code 0 and no flags, so calls for the same
     * activity class match and reuse one PendingIntent.
     */
    public static PendingIntent getPendingIntent(Context context, Class<?> activity) {
        return PendingIntent.getActivity(context, 0, new Intent(context, activity), 0);
    }

    /**
     * With update false the service is promoted to the foreground with this notification, which
     * onCreate does first. With update true the same ID is simply re-posted, for example to swap
     * the light or dark layout.
     */
    private void startForeground(boolean update) {

        /*
        Create foreground notification for background service
         */
        RemoteViews contentView = new RemoteViews(getPackageName(), isNightMode ? R.layout.layout_widget_dark : R.layout.layout_widget_light);
        contentView.setOnClickPendingIntent(R.id.widgetIcon, getPendingIntent(this, Home.class));
        // The scan button sends the live_time broadcast with manual-scan set, limited to this
        // package by setPackage, so the not-exported scheduledScan receiver gets it and the scan
        // is not gated on the automatic-scan setting.
        contentView.setOnClickPendingIntent(R.id.widgetScan, PendingIntent.getBroadcast(this, 0, new Intent("com.renneza.antispy.live_time").setPackage(getPackageName()).putExtra("manual-scan", true), 0));
        contentView.setOnClickPendingIntent(R.id.widgetUpdate, PendingIntent.getBroadcast(this, 0, new Intent("com.renneza.antispy.start_update").setPackage(getPackageName()), 0));
        contentView.setOnClickPendingIntent(R.id.widgetLogs, getPendingIntent(this, ActivityLogs.class));

        NotificationCompat.Builder mBuilder = getNotification(this, "widget", "Widget", SensitivityLevel.DEFAULT);
        mBuilder.setSmallIcon(R.mipmap.fill);
        mBuilder.setOngoing(true);
        mBuilder.setShowWhen(false);
        mBuilder.setCustomContentView(contentView);
        mBuilder.setGroup("Widget");
        mBuilder.setGroupSummary(false);

        if (update)
            notificationManager.notify(BackgroundService.ID_FOREGROUND, mBuilder.build());
        else
            startForeground(BackgroundService.ID_FOREGROUND, mBuilder.build());
    }

    /**
     * Compares the current night mode with the cached value and redraws the widget only on a
     * change.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            boolean nightMode = CommonUtils.isNightMode(getContext());
            if (isNightMode != nightMode) {
                isNightMode = nightMode;
                startForeground(true);
            }
        }
    };

    /**
     * Registers for screen-on and also posts the runnable once at once, so the widget matches the
     * theme as soon as the service starts.
     */
    private void registerScreenChanges() {
        screenChange = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
                    handler.post(runnable);
            }
        };
        // Refresh the widget theme whenever the screen turns on
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(screenChange, screenFilter);
        handler.post(runnable);
    }

    /**
     * autoUpdate listens on the in-process LocalBroadcastManager and turns signature-update
     * listening on or off to match the setting each time it fires. startUpdate serves the widget's
     * update button.
     */
    private void registerSignatureUpdates() {
        autoUpdate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Settings.isAutomaticSignaturesEnabled(context)) {
                    if (!isAutoUpdateRegistered) {
                        isAutoUpdateRegistered = true;
                        broadcastListener.registerUpdates(new Listener.CloudResponse() {
                            @Override
                            public void onSuccess(String version, boolean downloadPerformed) {
                                if (downloadPerformed)
                                    signatureUpdateNotification(getContext(), version);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                } else {
                    // Disabling clears the flag, so a later auto_update broadcast with the setting
                    // on registers the listener again.
                    broadcastListener.unregisterUpdates();
                    isAutoUpdateRegistered = false;
                }
            }
        };
        startUpdate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FirebaseService.update(context, true, true);
            }
        };
        registerReceiver(startUpdate, new IntentFilter("com.renneza.antispy.start_update"), Context.RECEIVER_NOT_EXPORTED);
        broadcastManager.registerReceiver(autoUpdate, new IntentFilter("com.renneza.antispy.auto_update"));

        // Registers the auto update listener right away when auto updates are enabled
        if (Settings.isAutomaticSignaturesEnabled(this))
            broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.auto_update"));
    }

    /**
     * Handles installs and removals reported by broadcastListener. A new detection is acted on
     * inside the verifyPurchases callback, and only when real-time protection is enabled.
     */
    private void registerPackageChanges() {
        broadcastListener.registerPackageChanges(new Listener.PackageChanged() {
            @Override
            public void detectedNewSpyware(ThreatMatch match) {
                Billing.verifyPurchases(getContext(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Settings.isRealTimeEnabled(getContext())) {
                            saveNewMatch(match);

                            // Malware and suspicious matches use the MAX level; anything else uses
                            // DEFAULT. The same three-way split picks the title string and the
                            // accent color below.
                            NotificationCompat.Builder mBuilder = getNotification(getContext(), "real_time_protection", "Real-Time Protection", (match.isMalware() || match.isSuspicious()) ? SensitivityLevel.MAX : SensitivityLevel.DEFAULT);
                            mBuilder.setContentTitle(String.format(
                                    match.isMalware() ? getString(R.string.detected_threat) : match.isSuspicious() ? getString(R.string.detected_suspicious) : getString(R.string.detected_warning)
                                    , CommonUtils.getAppLabel(getContext(), match.getPackageName())
                            ));
                            mBuilder.setContentText(getString(R.string.press_to_view));
                            mBuilder.setColor(ContextCompat.getColor(getContext(), match.isMalware() ? R.color.accentRed : match.isSuspicious() ? R.color.accentRedLight : R.color.accentOrange));
                            mBuilder.setContentIntent(getPendingIntent(getContext(), Home.class));
                            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                            // The package name's hash is the notification ID, so each package gets
                            // its own alert, and a repeat detection of the same package replaces
                            // the earlier one.
                            notificationManager.notify(match.getPackageName().hashCode(), mBuilder.build());
                        }
                    }
                });
            }

            @Override
            public void packageRemoved(String pkgName) {
                getApp().removeFilteredApp(pkgName);

                if (getApp().removeResult(pkgName) != null) {
                    updateGUI();
                }
            }

            private void saveNewMatch(ThreatMatch match) {
                getApp().addDetection(match);
                updateGUI();
            }

            // Refreshes the list, the status counts and the scan button state on the bound Home
            // activity, if it is still alive.
            private void updateGUI() {
                try {
                    if (activity.get() != null) {
                        activity.get().refreshDetailsList();
                        activity.get().updateStatusCounts();
                        activity.get().scanButton.setMode(getApp().getButtonState());
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * scheduledScanCancel receives the cancel action on the scan notification and stops the scan.
     * scheduledScan receives both timed and widget-triggered scan requests.
     */
    private void registerScheduledScan() {
        scheduledScanCancel = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Scan.stop();
            }
        };
        scheduledScan = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While the signature database is still being built, the request is parked. The
                // receiver installs a listener and returns, and when creation finishes with
                // signatures it re-sends the same intent, so the scan then runs through this
                // receiver again. With no signatures it stops the scan on the UI instead. If this
                // check throws, the scan goes ahead.
                try {
                    final Database database = DeepDetective.getInstance().database();
                    if (database.isCreatingDatabase()) {
                        database.setListener(new Listener.DatabaseCreator() {
                            @Override
                            public void onProgressUpdate(String progress) {
                                try {
                                    if (activity.get() != null) {
                                        activity.get().infoText.setText(getString(R.string.download_signature) + "...");
                                        activity.get().setScanProgress(progress);
                                    }
                                } catch (Exception ignore) {
                                }
                            }

                            @Override
                            public void onPostExecute(boolean noSignatureAvailable) {
                                if (noSignatureAvailable) {
                                    try {
                                        if (activity.get() != null) {
                                            activity.get().stopScan(true);
                                        }
                                    } catch (Exception ignore) {
                                    }
                                } else {
                                    sendBroadcast(intent);
                                }
                            }
                        });
                        return;
                    }
                } catch (Exception ignore) {
                }

                if (isScheduledScanRunning) {
                    /*
                     * Do not run a second scheduled scan within the first execution
                     */
                    return;
                }
                isScheduledScanRunning = true;

                // manual-scan marks a user-started scan. check-background runs the scan without
                // the progress notification or log entries.
                final boolean manualScan = intent.getBooleanExtra("manual-scan", false);
                final boolean checkBackground = intent.getBooleanExtra("check-background", false);
                Billing.verifyPurchases(context, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a plain scheduled scan, with neither flag set, depends on the
                        // automatic-scan setting; the guard flag is cleared again when it is
                        // skipped.
                        if (!manualScan && !checkBackground) {
                            if (!Settings.isAutomaticScanEnabled(getContext())) {
                                isScheduledScanRunning = false;
                                return;
                            }
                        }

                        // Starts as an indeterminate bar showing "0%" until the first onUpdateGUI.
                        // Its cancel action goes to scheduledScanCancel, which calls Scan.stop.
                        final NotificationCompat.Builder mScanNotification = getNotification(getContext(), "live_scan", "Scheduled Scan", SensitivityLevel.LOW);
                        mScanNotification.addAction(0, getString(android.R.string.cancel), PendingIntent.getBroadcast(getContext(), 0, new Intent("com.renneza.antispy.cancel_live_scan").setPackage(getContext().getPackageName()), 0));
                        mScanNotification.setContentText("0%");
                        mScanNotification.setContentIntent(getPendingIntent(getContext(), Home.class));
                        mScanNotification.setContentTitle(getString(R.string.scanning) + "...");
                        mScanNotification.setProgress(100, 0, true);
                        mScanNotification.setColor(ContextCompat.getColor(getContext(), getApp().getStatusColor()));
                        mScanNotification.setOngoing(true);
                        mScanNotification.setShowWhen(false);

                        Scan.start(context, Billing.isLicensed(context), new Listener.ScanResult() {
                            // Becomes true only when addDetection returns true for some match
                            // during this scan run; it decides whether a result notification is
                            // shown.
                            boolean newSpywareAdded = false;

                            @Override
                            public void onPreExecute() {
                                // Any scan removes the "never scanned" warning; status counts are
                                // refreshed only if that warning was actually present.
                                if (getApp().removeWarning("com.renneza.antispy.never_scanned") != null) {
                                    try {
                                        if (activity.get() != null) {
                                            activity.get().updateStatusCounts();
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }

                                if (!checkBackground) {
                                    Logfile.write(getContext(), getString(manualScan ? R.string.scan_start_manually : R.string.logfile_scheduledScan_started));

                                    notificationManager.notify(ID_SCAN, mScanNotification.build());
                                }
                            }

                            @Override
                            public void onProgressUpdate(String progress, String packageName, ThreatMatch match) {
                                // A null match means the package came out clean, so any earlier
                                // result for it is dropped.
                                if (match != null) {
                                    if (getApp().addDetection(match)) {
                                        newSpywareAdded = true;
                                    }
                                } else {
                                    getApp().removeResult(packageName);
                                }

                                try {
                                    if (activity.get() != null) {
                                        activity.get().infoText.setText(progress);
                                    }
                                } catch (Exception ignore) {
                                }
                            }

                            @Override
                            public void onUpdateGUI(String progress) {
                                if (!checkBackground) {
                                    mScanNotification.setContentText(progress + "%");
                                    // progress must be a plain integer string; for example "42"
                                    // gives the text "42%" and a bar at 42 of 100.
                                    mScanNotification.setProgress(100, Integer.parseInt(progress), false);
                                    mScanNotification.setColor(ContextCompat.getColor(getContext(), getApp().getStatusColor()));
                                    notificationManager.notify(ID_SCAN, mScanNotification.build());
                                }

                                try {
                                    if (activity.get() != null) {
                                        activity.get().setScanProgress(progress);
                                    }
                                } catch (Exception ignore) {
                                }
                            }

                            @Override
                            public void onPostExecute(boolean wasCanceled) {
                                if (!checkBackground) {
                                    if (wasCanceled) {
                                        Logfile.write(getContext(), getString(manualScan ? R.string.manual_canceled : R.string.scheduled_canceled));
                                    } else {
                                        Logfile.write(getContext(), getString(manualScan ? R.string.manual_finished : R.string.scheduled_finished));
                                    }
                                }

                                try {
                                    if (activity.get() != null) {
                                        activity.get().stopScan(wasCanceled);
                                    }
                                } catch (Exception ignore) {
                                }

                                // Always reached after the scan, so showScanResults is where the
                                // progress notification goes away and the guard flag is cleared.
                                showScanResults(newSpywareAdded);
                            }
                        });

                        // Called right after Scan.start returns, not when the scan finishes.
                        Settings.scheduleLiveTime(context);
                    }
                });
            }
        };
        registerReceiver(scheduledScan, new IntentFilter("com.renneza.antispy.live_time"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(scheduledScanCancel, new IntentFilter("com.renneza.antispy.cancel_live_scan"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Always removes the progress notification. A result is posted on ID_SCAN only when this scan
     * added new detections. For example, with 1 threat, 0 suspicious apps and 2 warnings, the
     * title is formatted with "1", "0" and "2", at the MAX level.
     */
    private void showScanResults(boolean newSpywareAdded) {
        notificationManager.cancel(ID_SCAN);

        if (newSpywareAdded) {
            final NotificationCompat.Builder mResultNotification = getNotification(this, "live_scan", "Scheduled Scan", getApp().hasNoResults() ? SensitivityLevel.LOW : SensitivityLevel.MAX);
            mResultNotification.setContentIntent(getPendingIntent(this, Home.class));
            mResultNotification.setContentTitle(getApp().hasNoResults() ? getString(R.string.device_safe) : String.format(getString(R.string.warning_spies_detected_new),
                    String.valueOf(getApp().threats.size()),
                    String.valueOf(getApp().suspicious.size()),
                    String.valueOf(getApp().warnings.size())));
            mResultNotification.setContentText(getString(getApp().hasNoResults() ? R.string.no_spies_found : R.string.press_to_view));
            mResultNotification.setColor(ContextCompat.getColor(this, getApp().getStatusColor()));
            mResultNotification.setOngoing(false);

            notificationManager.notify(ID_SCAN, mResultNotification.build());
        }

        isScheduledScanRunning = false;
    }

    /**
     * notificationManager must exist before the runnable can redraw the widget, and
     * broadcastListener must exist before registerSignatureUpdates and registerPackageChanges,
     * which use it, so this order matters.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        isNightMode = CommonUtils.isNightMode(this);

        startForeground(false);

        broadcastListener = new BroadcastListener(this);

        registerScreenChanges();
        registerSignatureUpdates();
        registerPackageChanges();
        registerScheduledScan();
        Settings.scheduleLiveTime(this);

        FirebaseService.registerStd();
        FirebaseService.register(Settings.isAutomaticSignaturesEnabled(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending theme refresh, so the widget is not posted again after the service is
        // gone.
        handler.removeCallbacksAndMessages(null);
        broadcastListener.release();

        // Each receiver is unregistered in its own try, so an IllegalArgumentException for one
        // does not skip the rest.
        try {
            unregisterReceiver(scheduledScan);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            unregisterReceiver(startUpdate);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            unregisterReceiver(screenChange);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            unregisterReceiver(scheduledScanCancel);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            broadcastManager.unregisterReceiver(autoUpdate);
        } catch (IllegalArgumentException ignore) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the reference stops further UI calls into the activity that was bound.
        activity = null;
        return super.onUnbind(intent);
    }

    /**
     * Gives anonymous inner classes the service as a Context, where this would mean the inner
     * object.
     */
    private BackgroundService getContext() {
        return this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; the intent,
        // which may then be null, is not used.
        return START_STICKY;
    }
}
