/*
 * Runs as a long-lived foreground service that keeps an ongoing widget notification, registers the
 * app's broadcast receivers and drives two optional guards: a camera-usage alert and a full-screen
 * secure overlay. onCreate does all setup in one pass. It starts the foreground notification and
 * wires receivers for licence expiry, data breaches, screen state, signature updates, package
 * changes, live scans and app-checker actions. It then loads the camera and overlay settings,
 * prepares the overlay window and calls startMonitoring, which installs listeners on a
 * ForegroundMonitor and schedules its poll task on a single-thread executor that stopMonitor shuts
 * down again. The static notification helpers take any Context and are also used by
 * FirebaseService, and onDestroy undoes the receivers, the monitor and the overlay.
 */
package com.renneza.antispy.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.activity.Billing;
import app.activity.Prefs;
import app.foreground.ForegroundMonitor;
import app.foreground.ForegroundPoller;
import app.service.receiver.AllowedAppsReceiver;
import app.service.receiver.DataBreachReceiver;
import app.service.receiver.IgnoredAppReceiver;
import app.service.receiver.LicenceExpiryReceiver;
import app.service.receiver.LiveTimeReceiver;
import app.service.receiver.ScanStopReceiver;
import app.service.receiver.ScreenStateReceiver;
import app.service.receiver.ServiceToggleReceiver;
import app.service.receiver.SignatureCheckReceiver;
import app.service.receiver.SignatureUpdateReceiver;
import app.service.receiver.ThreatNotifier;
import app.breach.AlarmScheduler;
import app.breach.LicenceManager;
import app.breach.PackageReceiver;
import app.ui.level.SensitivityLevel;
import app.ui.view.FixedHashView;
import app.util.CommonUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityLogs;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.screen.ScreenSecurityBreaches;
import com.renneza.antispy.activity.settings.Settings;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundService extends Service {
    public Prefs preferences;

    public AlarmScheduler packageMonitor;

    public ForegroundMonitor monitor;

    /**
     * Cleared by showScheduledScanResult once a scheduled scan's result has been reported.
     */
    public boolean scanning = false;

    /**
     * Kept in fields so onDestroy can unregister the same instances; each one must be unregistered
     * through the same object it was registered with in onCreate, either the service context or
     * localBroadcastManager.
     */
    public BroadcastReceiver expireReceiver;
    public BroadcastReceiver appCheckerReceiver;
    public BroadcastReceiver appCheckerIgnoreReceiver;
    public BroadcastReceiver allowedAppsReceiver;
    public BroadcastReceiver updateReceiver;
    public BroadcastReceiver autoUpdateReceiver;
    public BroadcastReceiver cancelLiveScanReceiver;
    public BroadcastReceiver liveTimeReceiver;
    public BroadcastReceiver screenReceiver;
    public BroadcastReceiver dataBreachReceiver;

    public LocalBroadcastManager localBroadcastManager;
    /**
     * Weak so the service does not keep the activity alive; onUnbind sets the field itself to
     * null, not just its target.
     */
    public WeakReference<Home> homeActivity;

    public NotificationManager notificationManager;

    public boolean started = false;

    /**
     * Ends a scheduled scan in three steps: it tells the home screen to stop its scan, replaces
     * the previous result notification and clears scanning. Any exception from reaching the
     * activity is swallowed, including the one raised when homeActivity is null after onUnbind, so
     * the notification and the flag are still updated.
     */
    public static void showScheduledScanResult(BackgroundService backgroundService, boolean changed, boolean notification) {
        try {
            if (backgroundService.homeActivity.get() != null) backgroundService.homeActivity.get().stopScan(changed);
        } catch (Exception ignored) {
        }
        // Cancelling id 1003 first removes an older result even when notification is false, so a
        // silent run leaves no stale result behind.
        backgroundService.notificationManager.cancel(1003);

        if (notification) {
            // Importance follows the outcome: LOW when DeviceStatus has no results and MAX
            // otherwise, so only a finding alerts at full level.
            NotificationCompat.Builder builder = buildChannelNotification(backgroundService,
                    "live_scan", "Scheduled Scan",
                    DeviceStatus.instance.hasNoResults() ? SensitivityLevel.LOW : SensitivityLevel.MAX);

            builder.setContentIntent(createActivityIntent(backgroundService, Home.class));

            // With findings, the title string is filled with three counts in the order threats,
            // suspicious, warnings; for example, 2 threats, 0 suspicious and 1 warning pass "2",
            // "0" and "1" into the format.
            builder.setContentTitle(DeviceStatus.instance.hasNoResults() ? backgroundService.getString(R.string.device_safe) : String.format(
                    backgroundService.getString(R.string.warning_spies_detected_new), String.valueOf(DeviceStatus.instance.threats.size()),
                    String.valueOf(DeviceStatus.instance.suspicious.size()), String.valueOf(DeviceStatus.instance.warnings.size())));
            builder.setContentText(DeviceStatus.instance.hasNoResults() ? backgroundService.getString(R.string.no_spies_found) : backgroundService.getString(R.string.press_to_view));
            builder.setColor(ContextCompat.getColor(backgroundService, DeviceStatus.instance.getStatusColor()));
            builder.setOngoing(false);
            backgroundService.notificationManager.notify(1003, builder.build());
        }
        backgroundService.scanning = false;
    }

    /**
     * The channel id is the package name, an underscore and the postfix, for example
     * "com.renneza.antispy_widget". The same string has to be used for both the channel and
     * the builder.
     */
    public static NotificationCompat.Builder buildChannelNotification(Context context, String channelPostfix, String channelDescription, SensitivityLevel level) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName() + "_" + channelPostfix);
        builder.setSmallIcon(R.mipmap.ic_logo_star);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        // Priority only matters before Android O; from O on the channel importance governs
        // instead, so both are taken from the same level.
        builder.setPriority(level.getBelow24());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createNotificationChannel with an id that already exists does not change that
            // channel's importance, so on devices that already have a channel, a later change of
            // level for the same postfix keeps the first importance.
            NotificationChannel channel =
                    new NotificationChannel(context.getPackageName() + "_" + channelPostfix, channelDescription,
                            level.getAboveAnd24());
            // Only the widget channel suppresses the launcher badge; every other postfix keeps the
            // default.
            if (channelPostfix.equals("widget")) channel.setShowBadge(false);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // If the system service is unavailable, the channel is not created, but the builder
            // still gets its channel id below.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            builder.setChannelId(context.getPackageName() + "_" + channelPostfix);
        }

        return builder;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every call for the same activity class yields
     * the same PendingIntent, so all notifications that open Home share one; the intent carries no
     * extras, so the update changes nothing.
     */
    public static PendingIntent createActivityIntent(Context context, Class<?> activityClass) {
        return PendingIntent.getActivity(context, 0,
                new Intent(context, activityClass), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts under the fixed id 1001, so a newer signature version replaces the previous notice,
     * then logs the update through CommonUtils.recordStatistic. Returns without posting or logging
     * when no NotificationManager is available.
     */
    public static void showSignatureUpdate(Context context, String version) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        NotificationCompat.Builder builder = buildChannelNotification(context, "signature_update",
                "Signature Update", SensitivityLevel.LOW);
        builder.setContentTitle(context.getString(R.string.signature_updated_to));
        // The short text and the expanded text use the same formatted string; the big-text style
        // lets it show in full when expanded.
        builder.setContentText(String.format(Locale.getDefault(), context.getString(R.string.new_version), version));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(String.format(Locale.getDefault(), context.getString(R.string.new_version), version));
        builder.setStyle(bigTextStyle);

        builder.setContentIntent(createActivityIntent(context, Home.class));

        notificationManager.notify(1001, builder.build());
        CommonUtils.recordStatistic(context,
                String.format(context.getString(R.string.logilfe_signature_update), version));
    }

    /**
     * Generic message on the "other" channel. The id is the current time in milliseconds cast to
     * int, so successive calls normally get different ids and stay side by side instead of
     * replacing each other.
     */
    public static void showNotification(Context context, String title, String bigMessage) {
        NotificationCompat.Builder builder = buildChannelNotification(context, "other", "Other", SensitivityLevel.DEFAULT);

        builder.setContentIntent(createActivityIntent(context, Home.class));

        builder.setContentTitle(title);
        builder.setContentText(bigMessage);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bigMessage);
        builder.setStyle(bigTextStyle);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Both flags are read from Settings in onCreate; the overlay code switches
     * screenProtectorEnabled off itself when the window cannot be added or removed, or when the
     * overlay permission is gone.
     */
    public boolean cameraEnabled = false;
    public boolean screenProtectorEnabled = false;

    /**
     * Package names loaded from preferences in onCreate: camera alerts skip apps in the first set,
     * and the overlay is hidden while an app from the second set is in the foreground.
     */
    public HashSet<String> cameraIgnoredApps = new HashSet<>();
    public HashSet<String> screenProtectorAllowedApps = new HashSet<>();

    /**
     * Does nothing unless at least one guard is enabled. Each call replaces both listeners on the
     * monitor, but an executor is only created when none exists, so calling it again while polling
     * keeps the current schedule with the new listeners.
     */
    public final void startMonitoring() {
        if (cameraEnabled || screenProtectorEnabled) {
            // Set before the scheduling below, so the first poll runs 1000 ms after the executor
            // starts.
            monitor.intervalMillis = 1000;
            // Camera guard: it ignores the foreground argument and reads system properties
            // instead. lastClient remembers the package last reported, so one camera session
            // yields one alert.
            monitor.pendingListener = new ForegroundMonitor.ForegroundListener() {
                public String lastClient = "";

                @Override
                public void onForegroundChanged(String foreground) {
                    if (cameraEnabled) {
                        // Example: app A opens the camera, so the first callback alerts and stores
                        // A; later callbacks while A still holds the camera skip. Once the
                        // property is no longer "1", lastClient becomes empty, so A opening the
                        // camera again alerts again.
                        if (CommonUtils.getSystemProperty("service.camera.running").equals("1")) {
                            final String packageName = CommonUtils.getSystemProperty("service.camera.client");
                            // Ignored apps are skipped before lastClient is touched, so an ignored
                            // client never replaces the remembered one.
                            if (!cameraIgnoredApps.contains(packageName)) {
                                if (!lastClient.equals(packageName)) {
                                    lastClient = packageName;

                                    try {
                                        // An empty or unknown package name makes
                                        // getApplicationInfo throw NameNotFoundException; the
                                        // catch below then drops the alert, while lastClient
                                        // already holds that name, so it is not retried until the
                                        // camera stops.
                                        PackageManager pm = getPackageManager();
                                        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                                        pm.getPackageInfo(applicationInfo.packageName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                                            ? PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_INTENT_FILTERS
                                                    | PackageManager.GET_SIGNATURES | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_URI_PERMISSION_PATTERNS | PackageManager.GET_PERMISSIONS
                                                    | PackageManager.GET_CONFIGURATIONS | PackageManager.GET_SIGNING_CERTIFICATES
                                            : PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_INTENT_FILTERS
                                                    | PackageManager.GET_SIGNATURES | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_URI_PERMISSION_PATTERNS | PackageManager.GET_PERMISSIONS
                                                    | PackageManager.GET_CONFIGURATIONS);

                                        // Warn about the app that is using the camera
                                        NotificationCompat.Builder builder = buildChannelNotification(BackgroundService.this, "camera_usage", "Camera Access", SensitivityLevel.MAX);
                                        builder.setContentTitle(getString(R.string.not_camera_usage_title));
                                        builder.setContentText(String.format(getString(R.string.not_camera_usage_desc), applicationInfo.loadLabel(pm).toString()));
                                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                                        bigTextStyle.bigText(String.format(getString(R.string.not_camera_usage_desc), applicationInfo.loadLabel(pm).toString()));
                                        builder.setStyle(bigTextStyle);
                                        builder.setColor(ContextCompat.getColor(BackgroundService.this, R.color.accentRed));
                                        builder.setContentIntent(createActivityIntent(BackgroundService.this, Home.class));
                                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                                        // The action sends a broadcast carrying the package name
                                        // and notification id, which IgnoredAppReceiver,
                                        // registered in onCreate for this action, receives. Using
                                        // the package name's hash as both the request code and the
                                        // notification id gives each app its own action and its
                                        // own alert, and a repeat alert for that app replaces the
                                        // earlier one.
                                        Intent intent = new Intent("com.renneza.antispy.start_app_checker_ignore");
                                        intent.putExtra("id", applicationInfo.packageName.hashCode());
                                        intent.putExtra("packageName", applicationInfo.packageName);
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(BackgroundService.this,
                                                applicationInfo.packageName.hashCode(), intent, 0);
                                        builder.addAction(0, String.format(getString(R.string.not_camera_usage_action), applicationInfo.loadLabel(pm).toString()), pendingIntent);
                                        notificationManager.notify(applicationInfo.packageName.hashCode(), builder.build());

                                        CommonUtils.recordStatistic(BackgroundService.this, String.format(getString(R.string.not_camera_usage_log), applicationInfo.loadLabel(pm).toString(), applicationInfo.packageName));
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        } else
                            lastClient = "";
                    }
                }
            };

            // Overlay guard, driven by the foreground package passed in. The permission is checked
            // on every callback because the user can revoke overlay access while the service runs.
            monitor.listener = new ForegroundMonitor.ForegroundListener() {
                @Override
                public void onForegroundChanged(String foreground) {
                    if (screenProtectorEnabled) {
                        if (!CommonUtils.canDrawOverlays(BackgroundService.this)) {
                            // On lost permission, the setting is stored as off, the overlay is
                            // removed and a MAX alert is posted under the fixed id 1004, so
                            // repeated losses show a single notice.
                            preferences.putBoolean("screen_protector", false);
                            screenProtectorEnabled = false;
                            hideOverlay();

                            NotificationCompat.Builder builder = buildChannelNotification(BackgroundService.this, "screen_protector_disabled", "Error", SensitivityLevel.MAX);
                            builder.setContentTitle(getString(R.string.missing_permission));
                            builder.setContentText(getString(R.string.screen_protector_permission_lost));
                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(getString(R.string.screen_protector_permission_lost));
                            builder.setStyle(bigTextStyle);
                            builder.setColor(ContextCompat.getColor(BackgroundService.this, R.color.accentRed));
                            builder.setContentIntent(createActivityIntent(BackgroundService.this, Home.class));
                            notificationManager.notify(1004, builder.build());
                        } else {
                            // Example: with the allowed set {"com.example.app"}, that app in front
                            // hides the overlay and any other package shows it; showOverlay does
                            // nothing while the view is already added.
                            if (screenProtectorAllowedApps.contains(foreground))
                                hideOverlay();
                            else
                                showOverlay();
                        }
                    }
                }
            };

            // Start polling the foreground app unless already running
            if (monitor.executor == null) {
                // A null executor marks polling as stopped, and stopMonitor sets it back to null
                // so a later call can create a new one. The task is scheduled once here, with the
                // interval as its delay.
                monitor.pollTask = new ForegroundPoller(monitor);
                ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
                monitor.executor = executor;
                executor.schedule(monitor.pollTask, monitor.intervalMillis, TimeUnit.MILLISECONDS);
            }
        }
    }

    public final Random random = new Random();

    /**
     * Builds the ongoing widget notification under id 1000, with a custom layout chosen by night
     * mode. With cancel false it calls startForeground, which a service started through
     * startForegroundService, as BootService does, must reach soon after starting; with true it
     * only reposts. If either call throws, a plain-text notification with the same id and channel
     * is posted the same way instead.
     */
    public final void updateWidget(boolean cancel) {
        boolean nightMode = CommonUtils.isNightMode(this);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), nightMode ? R.layout.layout_widget_dark : R.layout.layout_widget_light);
        {
            remoteViews.setOnClickPendingIntent(R.id.widgetIcon, createActivityIntent(this, Home.class));

            // Distinct request codes (10 and 0) and actions keep the scan and update buttons as
            // separate PendingIntents, and FLAG_UPDATE_CURRENT keeps the manual-scan extra current
            // on an existing one. Both actions match receivers that onCreate registers.
            remoteViews.setOnClickPendingIntent(R.id.widgetScan,
                    PendingIntent.getBroadcast(BackgroundService.this, 10,
                            new Intent("com.renneza.antispy.live_time").putExtra("manual-scan", true), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.widgetUpdate,
                    PendingIntent.getBroadcast(BackgroundService.this, 0,
                            new Intent("com.renneza.antispy.start_update"), PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.widgetLogs, createActivityIntent(this, ActivityLogs.class));
        }

        NotificationCompat.Builder builder = buildChannelNotification(this, "widget", "Widget", SensitivityLevel.LOW);
        builder.setSmallIcon(R.mipmap.fill);
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setCustomContentView(remoteViews);
        builder.setGroup("Widget");
        builder.setGroupSummary(false);

        try {
            if (cancel)
                notificationManager.notify(1000, builder.build());
            else
                startForeground(1000, builder.build());
        } catch (Exception ignored) {
            NotificationCompat.Builder backupBuilder = buildChannelNotification(BackgroundService.this,
                    "widget", "Widget", SensitivityLevel.LOW);
            backupBuilder.setSmallIcon(R.mipmap.fill);
            // The fallback text follows DeviceStatus: with no results it shows the safe title and
            // is_watching, otherwise the suspicious title and press_to_view, tinted with the
            // status colour.
            backupBuilder.setContentTitle(getString(DeviceStatus.instance.hasNoResults() ? R.string.device_safe : R.string.device_suspicous));
            backupBuilder.setContentText(getString(DeviceStatus.instance.hasNoResults() ? R.string.is_watching : R.string.press_to_view));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(getString(DeviceStatus.instance.hasNoResults() ? R.string.is_watching : R.string.press_to_view));
            backupBuilder.setStyle(bigTextStyle);
            backupBuilder.setOngoing(true);
            backupBuilder.setShowWhen(false);
            backupBuilder.setGroup("Widget");
            backupBuilder.setGroupSummary(false);
            backupBuilder.setContentIntent(createActivityIntent(this, Home.class));
            backupBuilder.setColor(ContextCompat.getColor(this, DeviceStatus.instance.getStatusColor()));
            if (!cancel)
                startForeground(1000, backupBuilder.build());
            else
                notificationManager.notify(1000, backupBuilder.build());
        }
    }

    /**
     * Handed to bound clients so they can call the service's public methods directly in the same
     * process.
     */
    public class BackgroundBinder extends Binder {
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    public final IBinder binder = new BackgroundBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drops the activity reference once the bound clients have unbound.
        homeActivity = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /* Local broadcast manager */
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // notificationManager must exist before updateWidget, whose reposting and fallback paths
        // use it; updateWidget(false) then brings the service to the foreground before the slower
        // setup below.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        updateWidget(false);

        /* Preferences */
        preferences = new Prefs(this);

        /* Package added/removed handler */
        packageMonitor = new AlarmScheduler(this);

        /* Purchase expire receiver */
        registerAppReceiver(expireReceiver = new LicenceExpiryReceiver(this),
                new IntentFilter(getPackageName() + "_notify_" + "expire"));
        LicenceManager.scheduleExpiryAlarm(this);

        /* Data breach receiver */
        registerAppReceiver(dataBreachReceiver = new DataBreachReceiver(this), new IntentFilter("com.renneza.antispy.check_data_breach"));

        // Breach checks are scheduled only for a licensed install with at least one observed mail
        // address; otherwise nothing is scheduled here.
        if (Billing.isLicensed(this)) if (!preferences.getStringList("observed_mails").isEmpty()) ScreenSecurityBreaches.scheduleBreachCheck(this);

        /* Screen state broadcast receiver */
        screenReceiver = new ScreenStateReceiver(this);
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenStateFilter);

        autoUpdateReceiver = new SignatureUpdateReceiver(this);
        updateReceiver = new SignatureCheckReceiver(this);
        registerAppReceiver(updateReceiver, new IntentFilter(
                "com.renneza.antispy.start_update"));
        // autoUpdateReceiver must be registered before the auto_update broadcast below, because
        // LocalBroadcastManager matches receivers when sendBroadcast is called; a broadcast sent
        // earlier would reach nobody.
        localBroadcastManager.registerReceiver(autoUpdateReceiver, new IntentFilter(
                "com.renneza.antispy.auto_update"));

        /* Start automatic database update if enabled in the settings.*/
        if (Settings.isAutomaticSignaturesEnabled(this)) {
            localBroadcastManager.sendBroadcast(new Intent("com.renneza.antispy.auto_update"));
        }

        // Replace any previous package receiver and listen for installed and removed packages
        ThreatNotifier threatNotifier = new ThreatNotifier(this);
        // If packageMonitor already holds a receiver, it is unregistered first, ignoring
        // IllegalArgumentException when it was never registered, so two receivers never handle the
        // same package event.
        if (packageMonitor.updateReceiver != null) {
            try {
                packageMonitor.context.unregisterReceiver(packageMonitor.updateReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            packageMonitor.updateReceiver = null;
        }
        packageMonitor.updateReceiver = new PackageReceiver(packageMonitor, threatNotifier);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package: data URI, so the filter must name
        // that scheme or it would match none of them.
        packageFilter.addDataScheme("package");
        packageMonitor.context.registerReceiver(packageMonitor.updateReceiver, packageFilter);

        cancelLiveScanReceiver = new ScanStopReceiver(this);
        liveTimeReceiver = new LiveTimeReceiver(this);
        registerAppReceiver(liveTimeReceiver, new IntentFilter(
                "com.renneza.antispy.live_time"));
        registerAppReceiver(cancelLiveScanReceiver, new IntentFilter(
                "com.renneza.antispy.cancel_live_scan"));

        // The ignore receiver is registered on the context because the camera alert's action
        // reaches it through a PendingIntent broadcast, which LocalBroadcastManager would not
        // deliver; the app-checker receiver listens only locally.
        appCheckerReceiver = new ServiceToggleReceiver(this);
        appCheckerIgnoreReceiver = new IgnoredAppReceiver(this);
        registerAppReceiver(appCheckerIgnoreReceiver, new IntentFilter("com.renneza.antispy.start_app_checker_ignore"));
        localBroadcastManager.registerReceiver(appCheckerReceiver, new IntentFilter("com.renneza.antispy.start_app_checker"));

        // monitor must exist before startMonitoring below, which sets its listeners and executor.
        monitor = new ForegroundMonitor(this);
        cameraIgnoredApps = preferences.getStringSet("camera_usage_ignored_apps");
        cameraEnabled = Settings.isCameraUsageEnabled(this);
        screenProtectorEnabled = Settings.isScreenProtectorEnabled(this);
        // windowManager and overlayView are created once and reused by every showOverlay and
        // hideOverlay call.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlayView = new FixedHashView(this);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;

        // The 1024 by 1024 size is only a placeholder, overwritten just below with the display
        // size measured once here. Not focusable and not touchable lets input pass to the app
        // underneath. From O on the overlay type is used, otherwise the system error type.
        overlayLayoutParams = new WindowManager.LayoutParams(
                1024, 1024,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SECURE,
                PixelFormat.TRANSLUCENT);
        overlayLayoutParams.width = screenWidth;
        overlayLayoutParams.height = screenHeight;
        allowedAppsReceiver = new AllowedAppsReceiver(this);
        localBroadcastManager.registerReceiver(allowedAppsReceiver, new IntentFilter("com.renneza.antispy.update_allowed_apps"));
        // The allowed set is loaded before showOverlay and startMonitoring, so the first listener
        // callback already has it.
        screenProtectorAllowedApps = preferences.getStringSet("screen_protector_allowed_apps");

        // showOverlay adds the window only when the screen protector is enabled; otherwise it
        // calls hideOverlay, which does nothing while no view is added.
        showOverlay();
        startMonitoring();

        Settings.scheduleLiveTime(this);

        // FirebaseMessaging.getInstance throws when Firebase is not initialised, so the
        // subscriptions are attempted and failures ignored; the signature topic then follows the
        // automatic-signatures setting.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("android_all");
            FirebaseMessaging.getInstance().subscribeToTopic("android_anti_spy");
        } catch (Exception ignored) {
        }
        FirebaseService.setSignatureUpdateSubscription(Settings.isAutomaticSignaturesEnabled(this));
    }

    /**
     * From Android 13 the not-exported flag limits delivery to broadcasts from this app, including
     * those sent through its own PendingIntents; earlier versions have no such flag and use the
     * plain call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, passing a null
        // intent, which is why a null intent and a missing action are checked before comparing
        // with "STOP".
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("STOP")) {
                    // STOP removes the foreground notification (true) and stops the service,
                    // returning NOT_STICKY so the system does not recreate it.
                    stopForeground(true);
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // packageMonitor's own cleanup runs first; the package receiver is then unregistered here
        // as well, with IllegalArgumentException ignored when it is already gone.
        packageMonitor.unregisterUpdateReceiver();
        try {
            packageMonitor.context.unregisterReceiver(packageMonitor.updateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        packageMonitor.updateReceiver = null;
        // forced is true, so the executor is shut down even while a guard is still enabled, and
        // the overlay window is removed so it does not outlive the service.
        stopMonitor(true);
        hideOverlay();

        // Each unregister sits in its own try, so one receiver that is not registered does not
        // stop the rest from being unregistered.
        try {
            unregisterReceiver(liveTimeReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(cancelLiveScanReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(expireReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            localBroadcastManager.unregisterReceiver(autoUpdateReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(appCheckerIgnoreReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            unregisterReceiver(dataBreachReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        try {
            localBroadcastManager.unregisterReceiver(appCheckerReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            localBroadcastManager.unregisterReceiver(allowedAppsReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Shuts polling down when both guards are off, or unconditionally when forced; with a guard on
     * and forced false it leaves the monitor running. shutdownNow interrupts a poll in progress,
     * and the executor is set to null so startMonitoring can create a fresh one.
     */
    public final void stopMonitor(boolean forced) {
        if (!cameraEnabled && !screenProtectorEnabled) {
            ScheduledExecutorService executor = monitor.executor;
            if (executor != null) {
                executor.shutdownNow();
                monitor.executor = null;
            }
            monitor.pollTask = null;
            monitor.lastPackage = "";
        } else if (forced) {
            ScheduledExecutorService executor = monitor.executor;
            if (executor != null) {
                executor.shutdownNow();
                monitor.executor = null;
            }
            monitor.pollTask = null;
            monitor.lastPackage = "";
        }
    }

    public WindowManager windowManager;
    public WindowManager.LayoutParams overlayLayoutParams;
    public View overlayView;
    /**
     * Tracks whether overlayView is attached to windowManager; adding a view that is already
     * attached throws, so both overlay methods check this first.
     */
    public boolean overlayAdded = false;

    /**
     * Synchronized with hideOverlay on the service instance, so the check and change of
     * overlayAdded and the window call happen as one step. When addView throws, for example after
     * overlay access is withdrawn, the screen protector setting and flag are switched off.
     */
    public final synchronized void showOverlay() {
        if (screenProtectorEnabled) {
            try {
                if (!overlayAdded) {
                    overlayAdded = true;
                    windowManager.addView(overlayView, overlayLayoutParams);
                }
            } catch (Exception ignored) {
                preferences.putBoolean("screen_protector", false);
                screenProtectorEnabled = false;
            }
        } else
            hideOverlay();
    }

    /**
     * Removes the window only if it was added. A failure to remove also switches the screen
     * protector off and marks the view as not added, so later calls do not try again.
     */
    public final synchronized void hideOverlay() {
        try {
            if (overlayAdded) {
                windowManager.removeView(overlayView);
                overlayAdded = false;
            }
        } catch (Exception e) {
            preferences.putBoolean("screen_protector", false);
            screenProtectorEnabled = false;
            overlayAdded = false;
        }
    }
}
