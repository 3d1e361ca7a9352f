/*
 * Robolectric tests of BackgroundService as a running service. They check its foreground widget
 * notification, real-time reports when a package is added or removed, a manual scan that waits for
 * the signature database, and the licence-expiry reminder. Work runs on background threads and
 * reports on the main looper. The waitFor and settle helpers therefore alternate short sleeps with
 * looper idling until a condition holds. A threat is staged by installSpy: the shadow package
 * manager gets a package backed by a real temp file, and the engine's signature DAO gets a record
 * for it. Purchases and licence data go through Prefs before the service starts.
 */
package com.renneza.antispy.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import app.activity.Billing;
import app.activity.Prefs;
import app.scan.task.ScanManager;
import app.signature.database.SignatureManager;
import app.signature.database.dao.SignatureRecord;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    /**
     * The threat notification is looked up by the hash code of this package name.
     */
    private static final String SPY = "com.example.testspy";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private BackgroundService startService() {
        // Creates the service and delivers one start command (flags 0, start id 1), then idles so
        // that the work it posted runs before the test continues.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Idles the main looper while background threads work, until the condition holds or 10 s pass. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 200);
    }

    /**
     * Returns the condition's final value, so callers can assert on it, or ignore it to just let
     * rounds pass.
     */
    private static boolean waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Like waitFor, letting delayed main-looper work run as well. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // idleFor also moves the clock forward by 5 s per round, so delayed main-looper tasks
            // fire too; callers assert after this returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    @Test
    public void startPostsWidgetNotificationWhoseScanButtonAsksForAManualScan() {
        BackgroundService service = startService();
        Notification widget = shadowOf(service).getLastForegroundNotification();
        // The widget is the foreground notification, and its id is 1000.
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(widget);

        // The RemoteViews are inflated into a real view so that the scan button's PendingIntent
        // can be fired with a click.
        View view = widget.contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.widgetScan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // The last broadcast sent must be the live_time action with manual-scan set to true.
        assertEquals("com.renneza.antispy.live_time", last.getAction());
        assertTrue(last.getBooleanExtra("manual-scan", false));
    }

    private void installSpy() throws Exception {
        // The package's sourceDir must point to a file that exists, so a small temp file stands in
        // as the APK.
        File apk = File.createTempFile("spy", ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("spy apk".getBytes());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = SPY;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SPY;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The record ties this package name to a signature in the engine's DAO, which makes a scan
        // of the package match.
        DeviceStatus.instance.getEngine().signatureDao.insert(new SignatureRecord(SPY, "TestSpy"));
    }

    private Notification threatNotification() {
        return shadowOf(nm).getNotification(SPY.hashCode());
    }

    @Test
    public void realTimeReportsAnInstalledThreatWhenLicensedAndDropsItOnRemoval() throws Exception {
        // A yearly subscription is stored before the service starts.
        new Prefs(app).putObject("subscription", Billing.Subscription.Year);
        startService();

        installSpy();
        // A package: URI carries the package name in the broadcast, as the system does.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SPY)));
        assertTrue(waitFor(() -> threatNotification() != null));
        assertTrue(DeviceStatus.instance.threats.containsKey(SPY));

        shadowOf(app.getPackageManager()).removePackage(SPY);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + SPY)));
        // Removal is handled on the main looper alone, so one idle is enough before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceStatus.instance.threats.containsKey(SPY));
    }

    @Test
    public void realTimeStaysSilentWithoutAPurchase() throws Exception {
        startService();

        installSpy();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SPY)));
        // The scan stores the app row before it reports; give the report time to arrive.
        assertTrue(waitFor(() -> DeviceStatus.instance.getEngine().userAppDao.findByName(SPY) != null));
        // About 1 s of extra rounds, with the result ignored, so that a report arriving late would
        // still show up.
        waitFor(() -> false, 20);
        assertNull(threatNotification());
        assertFalse(DeviceStatus.instance.threats.containsKey(SPY));
    }

    @Test
    public void manualScanWaitsForTheSignatureDatabaseThenStoresTheFinding() throws Exception {
        BackgroundService service = startService();
        installSpy();
        SignatureManager engine = DeviceStatus.instance.getEngine();
        // Waits until the start-up database run has ended, so the next step controls the running
        // flag alone.
        settle(() -> !engine.running);

        // While the signature database is being built the scan waits for the build to end.
        engine.running = true;
        app.sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("manual-scan", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ScanManager.currentTask);
        engine.running = false;
        // Clearing the flag and calling the listener signals the end of the build, and the waiting
        // scan then proceeds.
        engine.listener.onResult(false);

        // The scan must finish and post notification 1003, and the threat must be in DeviceStatus.
        settle(() -> !service.scanning && shadowOf(nm).getNotification(1003) != null);
        assertNotNull(shadowOf(nm).getNotification(1003));
        assertTrue(DeviceStatus.instance.threats.containsKey(SPY));
    }

    @Test
    public void expiryAlarmRemindsOfAWebLicenceEndingTomorrow() {
        // Valid through tomorrow: the stored day is the first day without the licence.
        Prefs prefs = new Prefs(app);
        // The stored day is two days from now in yyyyMMdd form.
        prefs.putString2("expire_date", new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2))));
        // A licence key is stored with the date.
        prefs.putString2("licence_key", "TEST-KEY");
        startService();

        // The reminder broadcast's action is the package name followed by _notify_expire, and it
        // must post notification 1002.
        app.sendBroadcast(new Intent(app.getPackageName() + "_notify_expire"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(1002));
    }
}
