/*
 * Runs the app's protection as a long-lived foreground service, shown to the user as a custom
 * widget notification. onCreate sets up the managers, posts the widget, starts building the
 * signature database, and then registers receivers for screen state, signature updates, package
 * changes and scheduled scans. The receivers communicate through intent actions: the widget
 * buttons and a successful signature update both send the live_time broadcast that starts a scan,
 * and the cancel action stops it. Results go into the shared DeviceStatus instance, and the bound
 * Home activity is refreshed through a weak reference that setActivity sets and onUnbind clears.
 * The isScheduledScanRunning, isAutoUpdateRegistered and isNightMode flags carry state between
 * separate broadcasts.
 */
package com.renneza.security.lite;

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
import com.renneza.deepdetective.scan.signature.Signature;
import app.activity.Billing;
import app.scan.rules.ScanRule;
import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;
import app.ui.level.SensitivityLevel;
import app.util.CommonUtils;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.activity.ActivityLogs;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.security.lite.service.FirebaseService;
import com.renneza.security.lite.utility.Logfile;
import com.renneza.security.lite.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Home binds to this service through BackgroundServiceBinder, and it is also kept alive by
 * START_STICKY and the foreground widget notification.
 */
public class BackgroundService extends Service {

    /**
     * Fixed notification ids, so each later post with the same id replaces the earlier
     * notification instead of adding another one.
     */
    private static final int ID_FOREGROUND = 1000;
    /**
     * Public because the static signatureUpdateNotification posts under it, and that method can be
     * called without a service instance.
     */
    public static final int ID_SIGNATURE = 1001;

    private static final int ID_DATABASE = 1002;
    /**
     * Used for both the scan progress notification and the result notification, so the result
     * takes the place of the progress bar.
     */
    private static final int ID_SCAN = 1003;

    /**
     * Theme the widget was last drawn with; the poller redraws only when this differs from the
     * current system setting.
     */
    private boolean isNightMode = false;
    private boolean isScheduledScanRunning = false;
    /**
     * Stops repeated auto_update broadcasts from registering a second update listener while one is
     * already active.
     */
    private boolean isAutoUpdateRegistered = false;

    private BroadcastListener broadcastListener;

    /**
     * Weak so the service does not keep a destroyed Home alive. It is null until setActivity runs
     * and again after onUnbind.
     */
    private WeakReference<Home> activity;
    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    /**
     * Kept as fields so onDestroy can unregister the same instances that were registered.
     */
    private BroadcastReceiver autoUpdate, scheduledScan, screenChange, startUpdate, scheduledScanCancel;

    /**
     * The no-argument Handler attaches to the looper of the thread that creates the service, so
     * the night-mode poller runs on the main thread.
     */
    private final Handler handler = new Handler();
    private final IBinder mBinder = new BackgroundServiceBinder();

    /**
     * Checks every six seconds whether the night mode changed and redraws the widget.
     * Required for the Night Mode.
     */
    private Runnable runnable = new Runnable() {
        // The runnable reposts itself on every run, so polling stops only when the handler queue
        // is cleared by the screen-off receiver or onDestroy.
        public void run() {
            boolean isNight = CommonUtils.isNightMode(getContext());
            if (isNightMode != isNight) {
                isNightMode = isNight;

                // Passing true reposts the widget through notify under ID_FOREGROUND instead of
                // calling the service's startForeground again.
                startForeground(true);
            }

            handler.postDelayed(this, 6000);
        }
    };

    /*
     * - Create Signature Database -
     */

    private void createDatabase() {
        // A listener is attached only while a database build is in progress; if the database
        // already exists, no notification is shown.
        Database database = DeepDetective.initialize(this).database();
        if (database.isCreatingDatabase()) database.setListener(new Listener.DatabaseCreator() {

            @Override
            public void onProgressUpdate(String progress) {
                // The same callback shows "update" wording after a package update and "create"
                // wording otherwise.
                String databaseLabel = getString(R.string.database_create);
                if (Utility.isPackageUpdated(getContext()))
                    databaseLabel = getString(R.string.database_update);

                NotificationCompat.Builder notification = BackgroundService.getNotification(getContext(), "other", "Other", SensitivityLevel.DEFAULT);
                notification.setContentTitle(databaseLabel + "...");
                notification.setShowWhen(false);
                notification.setOngoing(true);
                // Indeterminate bar: the progress string from the callback is not shown, and each
                // call re-posts the same ID_DATABASE notification.
                notification.setProgress(100, 0, true);
                notification.setColor(ContextCompat.getColor(getContext(), R.color.accentGreen));
                notificationManager.notify(ID_DATABASE, notification.build());
            }

            @Override
            public void onPostExecute(boolean isUpdate) {
                // After a fresh creation (isUpdate false), signature entries are fetched. The
                // notification is cancelled on success, on error after Signature.resetVersion, and
                // directly when this was an update.
                if (!isUpdate) {
                    Signature.getEntries(getContext(), new Listener.SignatureResult() {
                        @Override
                        public void onSuccessResponse(String version, boolean signaturesUpdated) {
                            notificationManager.cancel(ID_DATABASE);
                        }

                        @Override
                        public void onErrorResponse(Signature.ErrorType errorType, String errorMessage) {
                            Signature.resetVersion(getContext());
                            notificationManager.cancel(ID_DATABASE);
                        }
                    });
                } else
                    notificationManager.cancel(ID_DATABASE);
            }
        });
    }

    /*
     * - Real-Time Protection -
     */

    private void registerPackageChanges() {
        broadcastListener.registerPackageChanges(new Listener.PackageChanged() {
            @Override
            public void detectedNewSpyware(ThreatMatch spyware) {
                // A warning-level match tagged as coming from an untrusted source is dropped
                // unless the untrusted-installer setting is on; malware matches and warnings
                // without that tag go through.
                if (spyware.getType() == RiskLevel.WARNING && spyware.getTags().contains(ScanRule.RuleTag.createUntrustedSource()) && !Settings.isUntrustedInstallerEnabled(getContext()))
                    return;

                // Saving and notifying happen only inside the listener handed to
                // Billing.verifyPurchases, and the real-time setting is read at that moment, not
                // when the match was detected.
                Billing.verifyPurchases(getContext(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Settings.isRealTimeEnabled(getContext())) {
                            saveNewSpyware(spyware);

                            NotificationCompat.Builder notification = BackgroundService.getNotification(getContext(), "real_time_protection", "Real-Time Protection", spyware.isMalware() ? SensitivityLevel.MAX : SensitivityLevel.DEFAULT);
                            notification.setContentTitle(String.format(getString(spyware.isMalware() ? R.string.detected_threat : R.string.detected_warning), CommonUtils.getAppLabel(getContext(), spyware.getPackageName())));
                            notification.setContentText(getString(R.string.press_to_view));
                            notification.setColor(ContextCompat.getColor(getContext(), spyware.isMalware() ? R.color.accentRed : R.color.accentOrange));
                            notification.setContentIntent(BackgroundService.getPendingIntent(getContext(), Home.class));
                            notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            notification.setDefaults(android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS);

                            // The id comes from the package name's hash, so each package gets its
                            // own alert and a repeat detection for the same package replaces the
                            // earlier one.
                            notificationManager.notify(spyware.getPackageName().hashCode(), notification.build());
                        }
                    }
                });
            }

            @Override
            public void packageRemoved(String pkgName) {
                // An uninstalled package is removed from both the stored results and the
                // filtered-app list, so it does not remain counted.
                getApp().removeResult(pkgName);
                getApp().removeFilteredApp(pkgName);
            }

            private void saveNewSpyware(ThreatMatch spyware) {
                getApp().addDetection(spyware);
                try {
                    // The catch also absorbs the NullPointerException raised when activity is null
                    // before setActivity or after onUnbind.
                    if (activity.get() != null) {
                        activity.get().refreshDetailsList();
                        activity.get().updateStatusCounts();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /*
     * - Scheduled Scan -
     */

    private void registerScheduledScan() {
        // Receives the broadcast from the Cancel action on the scan progress notification.
        scheduledScanCancel = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Scan.stop();
            }
        };
        scheduledScan = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Guards against a second scan starting while one is running; the flag is cleared
                // in showScanResults or when auto scan is off, so a run that never reaches
                // onPostExecute, or a professional check that never calls onClick, leaves further
                // scans blocked.
                if (isScheduledScanRunning) return;
                isScheduledScanRunning = true;
                // manual-scan is set by the widget's scan button, and check-background by a
                // signature update that arrives while real-time protection is on.
                boolean startManually = intent.getBooleanExtra("manual-scan", false);
                boolean checkBackground = intent.getBooleanExtra("check-background", false);

                Billing.verifyPurchases(context, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A scan runs if it was started manually, is a background check, or
                        // automatic scanning is enabled; otherwise the guard flag is released
                        // right away.
                        if (startManually || checkBackground || Settings.isAutomaticScanEnabled(getContext())) {
                            NotificationCompat.Builder notification = BackgroundService.getNotification(getContext(), "live_scan", "Scheduled Scan", SensitivityLevel.LOW);
                            // The action sends com.renneza.antispy.cancel_live_scan, which is the
                            // action scheduledScanCancel is registered for.
                            notification.addAction(0, getString(android.R.string.cancel), PendingIntent.getBroadcast(getContext(), 0, new Intent("com.renneza.antispy.cancel_live_scan"), 0));
                            notification.setContentText("0%");
                            notification.setContentIntent(BackgroundService.getPendingIntent(getContext(), Home.class));
                            notification.setContentTitle(getString(R.string.scanning) + "...");
                            notification.setProgress(100, 0, true);
                            notification.setOngoing(true);
                            notification.setShowWhen(false);

                            // Billing.isLicensed decides the flag given to the scanner. The
                            // callbacks below record each finding in DeviceStatus and mirror
                            // progress to the notification and to Home.
                            Scan.start(context, Billing.isLicensed(context), new Listener.ScanResult() {

                                boolean newSpywareAdded = false;

                                @Override
                                public void onPreExecute() {
                                    // The never_scanned warning is removed once a scan begins, and
                                    // Home's counts are refreshed only if a warning was actually
                                    // removed.
                                    if (getApp().removeWarning("com.renneza.antispy.never_scanned") != null) {
                                        try {
                                            if (activity.get() != null) activity.get().updateStatusCounts();
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    // Background checks run silently, with no log line and no
                                    // progress notification, although detections are still
                                    // recorded.
                                    if (!checkBackground) {
                                        Logfile.write(getContext(), getString(startManually ? R.string.scan_start_manually : R.string.logfile_scheduledScan_started));
                                        notificationManager.notify(ID_SCAN, notification.build());
                                    }
                                }

                                @Override
                                public void onProgressUpdate(String progress, String currentApp, ThreatMatch currentSpyware) {
                                    if (currentSpyware != null) {
                                        // newSpywareAdded becomes true only when addDetection
                                        // reports a new entry, which decides whether a result
                                        // notification is shown at the end.
                                        if (getApp().addDetection(currentSpyware))
                                            newSpywareAdded = true;
                                    } else {
                                        // When an app comes back clean (currentSpyware null), any
                                        // earlier result for it is removed, so a fixed app drops
                                        // out of the list.
                                        getApp().removeResult(currentApp);
                                    }

                                    try {
                                        if (activity.get() != null) {
                                            activity.get().updateStatusCounts();
                                            activity.get().refreshDetailsList();
                                            activity.get().infoText.setText(progress);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onUpdateGUI(String progress) {
                                    if (!checkBackground) {
                                        notification.setContentText(progress + "%");
                                        // progress must be a plain integer string: "42" shows 42%
                                        // and a bar at 42 of 100. Any other text makes
                                        // Integer.valueOf throw NumberFormatException.
                                        notification.setProgress(100, Integer.valueOf(progress), false);

                                        // The notification colour follows the overall status in
                                        // DeviceStatus at each update, not just the last finding.
                                        notification.setColor(ContextCompat.getColor(getContext(), getApp().getStatusColor()));
                                        notificationManager.notify(ID_SCAN, notification.build());
                                    }
                                    try {
                                        if (activity.get() != null) activity.get().setScanProgress(progress);
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onPostExecute(boolean canceled) {
                                    if (!checkBackground) {
                                        if (canceled) {
                                            Logfile.write(getContext(), getString(startManually ? R.string.manual_canceled : R.string.scheduled_canceled));
                                        } else {
                                            Logfile.write(getContext(), getString(startManually ? R.string.manual_finished : R.string.scheduled_finished));
                                        }
                                    }

                                    try {
                                        if (activity.get() != null)
                                            activity.get().stopScan(canceled);
                                    } catch (Exception ignored) {
                                    }
                                    // showScanResults clears isScheduledScanRunning, so this is
                                    // where a completed or cancelled scan frees the guard.
                                    showScanResults(newSpywareAdded);
                                }
                            });
                            // Reached only in the branch that started a scan, right after
                            // Scan.start returns.
                            Settings.scheduleLiveTime(context);
                        } else isScheduledScanRunning = false;
                    }
                });
            }
        };


        registerReceiver(scheduledScan, new IntentFilter("com.renneza.antispy.live_time"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(scheduledScanCancel, new IntentFilter("com.renneza.antispy.cancel_live_scan"), Context.RECEIVER_NOT_EXPORTED);
    }

    private void showScanResults(boolean newSpywareAdded) {
        // The progress notification is always removed. A result is posted only if this run added a
        // new detection; otherwise the run ends without any notification.
        notificationManager.cancel(ID_SCAN);

        if (newSpywareAdded) {
            // The title counts all stored warnings and threats, not only this run's: with 2
            // warnings and 1 threat the format receives "2" and "1". If the results are empty by
            // the end, the low-priority "device safe" text is used.
            NotificationCompat.Builder notification = BackgroundService.getNotification(this, "live_scan", "Scheduled Scan", getApp().hasNoResults() ? SensitivityLevel.LOW : SensitivityLevel.MAX);
            notification.setContentIntent(BackgroundService.getPendingIntent(this, Home.class));
            notification.setContentTitle(getApp().hasNoResults() ? getString(R.string.device_safe) : String.format(getString(R.string.warning_spies_detected), String.valueOf(getApp().warnings.size()), String.valueOf(getApp().threats.size())));
            notification.setContentText(getString(getApp().hasNoResults() ? R.string.no_spies_found : R.string.press_to_view));
            notification.setColor(ContextCompat.getColor(this, getApp().getStatusColor()));
            notification.setOngoing(false);

            notificationManager.notify(ID_SCAN, notification.build());
        }
        // Clearing the flag here lets the next live_time broadcast start a scan.
        isScheduledScanRunning = false;
    }

    /*
     * - Local Broadcasts -
     * - Automatic Signature Update -
     */

    private void registerSignatureUpdates() {
        autoUpdate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The setting is read on every auto_update broadcast, so sending that broadcast
                // after changing the setting turns updates on or off.
                if (Settings.isAutomaticSignaturesEnabled(context)) {
                    if (!isAutoUpdateRegistered) {
                        isAutoUpdateRegistered = true;
                        broadcastListener.registerUpdates(new Listener.CloudResponse() {
                            @Override
                            public void onSuccess(String latestVersion, boolean signatureUpdate) {
                                if (signatureUpdate) {
                                    // A new signature version notifies the user. If real-time
                                    // protection is on, it also starts a silent background scan
                                    // through the same live_time path, which the running-scan
                                    // guard skips while another scan is active.
                                    signatureUpdateNotification(getContext(), latestVersion);
                                    if (Settings.isRealTimeEnabled(context))
                                        context.sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("check-background", true));
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                } else {
                    // Turning the setting off unregisters and clears the flag, so turning it on
                    // again registers afresh.
                    broadcastListener.unregisterUpdates();
                    isAutoUpdateRegistered = false;
                }
            }
        };

        startUpdate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Sent by the widget's update button.
                FirebaseService.update(context, true, true);
            }
        };
        registerReceiver(startUpdate, new IntentFilter("com.renneza.antispy.start_update"), Context.RECEIVER_NOT_EXPORTED);
        // autoUpdate listens only on LocalBroadcastManager, so auto_update must be sent through
        // that manager, as the line below does. A Context.sendBroadcast with that action never
        // reaches it.
        broadcastManager.registerReceiver(autoUpdate, new IntentFilter("com.renneza.antispy.auto_update"));

        if (Settings.isAutomaticSignaturesEnabled(this)) {
            // Initial trigger so updates are registered at service start when the setting is
            // already on.
            broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.auto_update"));
        }
    }

    public static void signatureUpdateNotification(Context context, String latestVersion) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the method returns before posting, and no log line is
        // written either.
        if (notificationManager == null) return;

        NotificationCompat.Builder notification = getNotification(context, "signature_update", "Signature Update", SensitivityLevel.LOW);
        notification.setContentTitle(context.getString(R.string.signature_updated_to));
        notification.setContentText(String.format(Locale.getDefault(), context.getString(R.string.new_version), latestVersion));
        notification.setContentIntent(getPendingIntent(context, Home.class));
        notificationManager.notify(ID_SIGNATURE, notification.build());

        // Writes the new version into the log file each time a notification is posted.
        Logfile.write(context, String.format(context.getString(R.string.logilfe_signature_update), latestVersion));
    }

    /*
     * - Screen Changes (On / Off) for night mode -
     */

    private void registerScreenChanges() {
        screenChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Clears every pending message on this handler, and the only thing it posts is
                    // the night-mode runnable, so polling stops while the screen is off.
                    handler.removeCallbacksAndMessages(null);
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    // Screen on restarts polling immediately, so a theme change made while the
                    // screen was off is picked up at once.
                    handler.post(runnable);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenChange, intentFilter);

        // Starts the first poll; registering the receiver alone would not start polling until the
        // screen next turned on.
        handler.post(runnable);
    }

    /*
     * - Foreground Widget -
     */

    private void startForeground(boolean update) {
        // The dark or light layout is chosen from isNightMode, so callers must update that flag
        // before redrawing.
        RemoteViews widget = new RemoteViews(getPackageName(), isNightMode ? R.layout.layout_widget_dark : R.layout.layout_widget_light);
        widget.setOnClickPendingIntent(R.id.widgetIcon, BackgroundService.getPendingIntent(this, Home.class));
        // Both broadcast PendingIntents use request code 0 but different actions, so Android keeps
        // them as separate intents.
        widget.setOnClickPendingIntent(R.id.widgetScan, PendingIntent.getBroadcast(this, 0, new Intent("com.renneza.antispy.live_time").putExtra("manual-scan", true), 0));
        widget.setOnClickPendingIntent(R.id.widgetUpdate, PendingIntent.getBroadcast(this, 0, new Intent("com.renneza.antispy.start_update"), 0));
        widget.setOnClickPendingIntent(R.id.widgetLogs, BackgroundService.getPendingIntent(this, ActivityLogs.class));

        NotificationCompat.Builder notification = getNotification(this, "widget", "Widget", SensitivityLevel.DEFAULT);
        notification.setSmallIcon(R.mipmap.fill);
        notification.setOngoing(true);
        notification.setShowWhen(false);
        notification.setCustomContentView(widget);
        notification.setGroup("Widget");
        notification.setGroupSummary(false);

        // The first call must use the service's startForeground to enter the foreground state;
        // redraws only replace the notification under the same id.
        if (update) {
            notificationManager.notify(ID_FOREGROUND, notification.build());
        } else {
            startForeground(ID_FOREGROUND, notification.build());
        }
    }

    /*
     * - Service -
     */

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both managers must exist before startForeground(false) and the register methods below,
        // whose callbacks use them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Reading the theme first makes the first widget match it, so the poller's first run does
        // not redraw needlessly.
        isNightMode = CommonUtils.isNightMode(this);
        startForeground(false);
        createDatabase();

        // Must be created before the register methods below, which all use broadcastListener.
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and registers everything again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the night-mode poller, so it cannot redraw the widget after the service is gone.
        handler.removeCallbacksAndMessages(null);
        broadcastListener.release();

        // Each unregister has its own try, so one receiver that is not registered does not stop
        // the others from being removed.
        try {
            unregisterReceiver(scheduledScan);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(startUpdate);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(screenChange);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(scheduledScanCancel);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            broadcastManager.unregisterReceiver(autoUpdate);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Setting the reference itself to null, not just its target, means later activity.get()
        // calls throw and are absorbed by the surrounding catch blocks.
        activity = null;
        return super.onUnbind(intent);
    }

    /**
     * Until this is called, activity is null and all calls that update Home are skipped through
     * the catch blocks.
     */
    public void setActivity(Home currentActivity) {
        activity = new WeakReference<>(currentActivity);
    }

    /*
     * - Miscellaneous -
     */

    private DeviceStatus getApp() {
        return DeviceStatus.instance;
    }

    /**
     * Gives the anonymous listeners the service itself, since this inside them refers to the
     * listener object.
     */
    private BackgroundService getContext() {
        return this;
    }

    /**
     * The channel id is the package name plus "_" plus channelId, for example <package>_live_scan.
     * It is used both for the builder and for the channel created on Android O and newer.
     */
    public static NotificationCompat.Builder getNotification(Context context, String channelId, String channelName, SensitivityLevel priority) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, context.getPackageName() + "_" + channelId);
        notification.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.drawable.vector_logo_star : R.mipmap.ic_logo_star);
        notification.setContentTitle(context.getString(R.string.app_name));
        notification.setWhen(System.currentTimeMillis());
        notification.setOnlyAlertOnce(true);
        notification.setAutoCancel(true);
        // getBelow24 sets the per-notification priority used before channels. getAboveAnd24 below
        // gives the channel importance on Android O and newer.
        notification.setPriority(priority.getBelow24());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call. For an existing id, Android keeps the
            // importance it already has, so the priority only takes effect the first time.
            NotificationChannel channel = new NotificationChannel(context.getPackageName() + "_" + channelId, channelName, priority.getAboveAnd24());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
            notification.setChannelId(context.getPackageName() + "_" + channelId);
        }
        return notification;
    }

    public static PendingIntent getPendingIntent(Context context, Class<?> receiver) {
        // Request code 0 and flags 0 are shared, but intents for different activity classes differ
        // by component, so they are separate PendingIntents.
        return PendingIntent.getActivity(context, 0, new Intent(context, receiver), 0);
    }

    /**
     * Returned by onBind; Home uses getService to reach the running instance and call setActivity.
     */
    class BackgroundServiceBinder extends Binder {
        BackgroundService getService() {
            return BackgroundService.this;
        }
    }
}
