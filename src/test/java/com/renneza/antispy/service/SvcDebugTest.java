package com.renneza.antispy.service;

import android.os.Looper;
import android.preference.PreferenceManager;
import app.activity.Billing;
import app.activity.Prefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SvcDebugTest {
    @Test
    public void dbg() throws Exception {
        android.app.Application ctx = RuntimeEnvironment.getApplication();
        new Prefs(ctx).putObject("subscription", Billing.Subscription.Year);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("camera_usage", true).commit();
        System.out.println("DBG licensed=" + Billing.isLicensed(ctx) + " cam=" + com.renneza.antispy.activity.settings.Settings.isCameraUsageEnabled(ctx));
        BackgroundService s = Robolectric.buildService(BackgroundService.class).create().get();
        System.out.println("DBG cameraEnabled=" + s.cameraEnabled + " exec=" + s.monitor.executor + " pending=" + s.monitor.pendingListener);
        Thread t = new Thread(() -> { try { System.out.println("DBG fg=" + s.monitor.queryForegroundPackage()); } catch (Throwable e) { e.printStackTrace(System.out); } });
        t.start(); t.join();
        new org.robolectric.shadows.ShadowSystemProperties();
        org.robolectric.shadows.ShadowSystemProperties.override("service.camera.running", "1");
        System.out.println("DBG prop=" + app.util.CommonUtils.getSystemProperty("service.camera.running"));
        org.robolectric.shadows.ShadowSystemProperties.override("service.camera.client", "com.example.camapp");
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.camapp";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.camapp";
        shadowOf(ctx.getPackageManager()).installPackage(info);
        try {
            android.content.pm.PackageManager pm = ctx.getPackageManager();
            android.content.pm.ApplicationInfo ai = pm.getApplicationInfo("com.example.camapp", 0);
            pm.getPackageInfo(ai.packageName, 134241391);
            System.out.println("DBG label=" + ai.loadLabel(pm));
        } catch (Throwable e) { e.printStackTrace(System.out); }
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG notes=" + shadowOf((android.app.NotificationManager) ctx.getSystemService("notification")).getAllNotifications().size());
        System.out.println("DBG exec after=" + s.monitor.executor + " " + ((java.util.concurrent.ScheduledThreadPoolExecutor) s.monitor.executor).getQueue().size()+ " done=" + ((java.util.concurrent.ScheduledThreadPoolExecutor) s.monitor.executor).getCompletedTaskCount());
    }
}
