/*
 * Robolectric tests of BackgroundService's camera monitor and screen protector with a yearly
 * subscription stored. The camera test fakes a camera session through system property overrides
 * and expects a notification keyed by the client package's hash code. Its first action must cancel
 * that notification and add the package to the ignored set, after which a new session stays
 * silent. The screen-protector tests add foreground usage events and check through the shadow
 * window manager whether service.overlayView is attached. They also check that the view is removed
 * when the service is destroyed. tearDown stops the monitor and clears the property overrides so
 * that nothing carries over into the next test.
 */
package com.renneza.antispy.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.activity.Billing;
import app.activity.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera-usage monitor and the screen protector, as the running service does them. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionServiceTest {
    private Application app;
    private BackgroundService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both features are tested in the purchased state.
        new Prefs(app).putObject("subscription", Billing.Subscription.Year);
    }

    @After
    public void tearDown() {
        // stopMonitor(true) stops the polling thread, which would otherwise keep running into
        // later tests.
        if (service != null) service.stopMonitor(true);
        ShadowSystemProperties.reset();
    }

    private void startService() {
        // Only onCreate runs, with no start command.
        service = Robolectric.buildService(BackgroundService.class).create().get();
    }

    /** The monitor polls once a second on its own thread and reports on the main looper. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s, which is enough for several once-a-second polls.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The camera and overlay checks need the package to be known but not its APK, so no
        // sourceDir is set.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void cameraUseIsReportedUntilTheAppIsIgnored() throws Exception {
        String cam = "com.example.camapp";
        install(cam);
        // The monitor reads camera_usage from the default shared preferences, so it is committed
        // before the service starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("camera_usage", true).commit();
        ShadowSystemProperties.override("service.camera.running", "1");
        ShadowSystemProperties.override("service.camera.client", cam);
        startService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertTrue(waitFor(() -> shadowOf(nm).getNotification(cam.hashCode()) != null));
        Notification warning = shadowOf(nm).getNotification(cam.hashCode());
        // The warning's first action must cancel the notification and add the package to
        // camera_usage_ignored_apps.
        warning.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(cam.hashCode()));
        assertTrue(new Prefs(app).getStringSet("camera_usage_ignored_apps").contains(cam));

        // A new camera session of the ignored app stays silent.
        ShadowSystemProperties.override("service.camera.running", "0");
        // Each full wait, about 5 s, lets the monitor see the session end and then start again.
        waitFor(() -> false);
        ShadowSystemProperties.override("service.camera.running", "1");
        waitFor(() -> false);
        assertNull(shadowOf(nm).getNotification(cam.hashCode()));
    }

    private void toForeground(String pkg) {
        // Each event a second after the last, so the newest one is the foreground app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event uses the current wall-clock time, which the idle before has moved one second
        // past the last event.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    @Test
    public void screenProtectorCoversAppsThatAreNotAllowed() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("screen_protector", true).commit();
        new Prefs(app).putStringList("screen_protector_allowed_apps", new java.util.ArrayList<>(java.util.Arrays.asList("com.example.allowed")));
        startService();
        // The shadow of the service's own window manager lists the views it has added.
        ShadowWindowManagerImpl windows = Shadow.extract(service.windowManager);

        toForeground("com.example.allowed");
        // An app on the allowed list must leave the overlay off screen, and any other app brings
        // it back.
        assertTrue(waitFor(() -> !windows.getViews().contains(service.overlayView)));
        toForeground("com.example.other");
        assertTrue(waitFor(() -> windows.getViews().contains(service.overlayView)));
    }

    @Test
    public void screenProtectorOverlayGoesWithTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("screen_protector", true).commit();
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class).create();
        service = controller.get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.windowManager);
        // With permission and the preference set, onCreate alone adds the overlay, before any
        // foreground event.
        assertTrue(windows.getViews().contains(service.overlayView));

        controller.destroy();
        // Destroying the service must remove the overlay from the window manager.
        assertFalse(windows.getViews().contains(service.overlayView));
    }
}
