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
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private static final String SPY = "com.example.testspy";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private BackgroundService startService() {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Idles the main looper while background threads work, until the condition holds or 10 s pass. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 200);
    }

    private static boolean waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void startPostsWidgetNotificationWhoseScanButtonAsksForAManualScan() {
        BackgroundService service = startService();
        Notification widget = shadowOf(service).getLastForegroundNotification();
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(widget);

        View view = widget.contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.widgetScan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.renneza.antispy.live_time", last.getAction());
        assertTrue(last.getBooleanExtra("manual-scan", false));
    }

    private void installSpy() throws Exception {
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
        DeviceStatus.instance.getEngine().signatureDao.insert(new SignatureRecord(SPY, "TestSpy"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SPY)));
    }

    private Notification threatNotification() {
        return shadowOf(nm).getNotification(SPY.hashCode());
    }

    @Test
    public void realTimeReportsAnInstalledThreatWhenLicensedAndDropsItOnRemoval() throws Exception {
        new Prefs(app).putObject("subscription", Billing.Subscription.Year);
        startService();

        installSpy();
        assertTrue(waitFor(() -> threatNotification() != null));
        assertTrue(DeviceStatus.instance.threats.containsKey(SPY));

        shadowOf(app.getPackageManager()).removePackage(SPY);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + SPY)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceStatus.instance.threats.containsKey(SPY));
    }

    @Test
    public void realTimeStaysSilentWithoutAPurchase() throws Exception {
        startService();

        installSpy();
        // The scan stores the app row before it reports; give the report time to arrive.
        assertTrue(waitFor(() -> DeviceStatus.instance.getEngine().signatureRepo.findByName(SPY) != null));
        waitFor(() -> false, 20);
        assertNull(threatNotification());
        assertFalse(DeviceStatus.instance.threats.containsKey(SPY));
    }
}
