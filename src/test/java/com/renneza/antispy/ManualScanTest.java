/*
 * Runs full scans of three installed packages from the Home screen against a real
 * BackgroundService bound through Robolectric, then checks the results, the cloud detection
 * reports and both ways of cancelling. Setup installs three packages: one whose hash is stored as
 * a signature, one matched by a package rule and one that matches nothing. It then starts the
 * service, registers its binder so Home can bind to it, and waits until Home holds the service.
 * Each test clicks a scan control and polls with waitFor. The cancel tests first pause the
 * AsyncTask executor so the scan cannot finish before cancel is pressed.
 */
package com.renneza.antispy;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.preference.PreferenceManager;

import app.activity.Prefs;
import app.details.adapter.DetailsAdapter;
import app.scan.task.ScanManager;
import app.signature.database.dao.SignatureRecord;
import app.util.CommonUtils;

import com.google.gson.JsonObject;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.service.BackgroundService;

import cloudstandin.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.renneza.antispy.testutil.EngineFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Scans started from Home through the running BackgroundService, and their cancel paths. */
@RunWith(RobolectricTestRunner.class)
public class ManualScanTest {
    /**
     * One package name for each expected outcome: a signature hit, a rule hit and no hit.
     */
    static final String SPY = "com.example.spy", FLAGGED = "com.example.flagged", CLEAN = "com.example.clean";
    Home home;

    @Before
    public void homeWithService() throws Exception {
        // Only the spy APK file is kept, because its SHA-256 is what gets stored as a signature
        // below.
        File spy = installApp(SPY, "apk of a known spy");
        installApp(FLAGGED, "apk a rule flags");
        installApp(CLEAN, "clean apk");
        new Prefs(app()).putBoolean("policy_accepted", true);
        // The signature is inserted after freshEngine, so the spy APK's hash, named Spy.Test, is
        // in the engine the scan then uses.
        freshEngine().getEngine().signatureDao.insert(new SignatureRecord(sha256(spy), "Spy.Test"));
        storeRule("Test.Rule", packageRule("Test.Rule", FLAGGED));
        // startCommand runs onStartCommand with flags 0 and start id 1, so the service is running,
        // not merely created, before Home binds to it.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        // Without this registration, Robolectric's bindService has no binder to hand Home for this
        // component, and home.service would not be set.
        shadowOf((Application) app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BackgroundService.class), service.onBind(null));
        home = Robolectric.buildActivity(Home.class).setup().get();
        // Binding completes through a callback rather than inside setup, so setup polls until Home
        // has stored the service.
        waitFor(() -> home.service != null);
    }

    /**
     * Returns the first event of the first stored statistics report; the tests read it as the
     * latest scan log line.
     */
    static String lastLog() {
        return CommonUtils.loadStatistics(app()).get(0).logs.get(0).getEvent();
    }

    @Test
    public void shieldScanShowsSignatureHitAsThreatRuleHitAsWarningAndReaches100() throws Exception {
        // The shield starts the scan; scanning is already true straight after the click, before
        // any scan work has finished.
        home.shield.performClick();
        assertTrue(home.scanning);
        assertTrue(waitFor(() -> !home.scanning));

        // Reaching 100% with the details panel open shows the scan ran to the end instead of
        // stopping early.
        assertEquals("100%", home.percentText.getText().toString());
        assertTrue(home.detailsOpen);
        // Maps each listed threat's package to its row type; rows whose threat is null are
        // skipped, so only packages with a finding appear.
        Map<String, DetailsAdapter.Item.Type> shown = new HashMap<>();
        for (DetailsAdapter.Item item : home.detailsAdapter.items)
            if (item.threat != null) shown.put(item.threat.getPackageName(), item.type);
        assertEquals(DetailsAdapter.Item.Type.Malware, shown.get(SPY));
        assertEquals(DetailsAdapter.Item.Type.Warning, shown.get(FLAGGED));
        assertFalse(shown.containsKey(CLEAN));
        assertEquals(app().getString(R.string.manual_finished), lastLog());
    }

    @Test
    public void detectionReportsNameEachAppsOwnInstaller() throws Exception {
        // A fourth package, matched by a rule whose WARNING text is switched to SUSPICIOUS, so the
        // reports cover a further match level.
        String suspect = "com.example.suspect";
        installApp(suspect, "apk a rule marks suspicious");
        storeRule("Test.Suspicious", packageRule("Test.Suspicious", suspect).replace("WARNING", "SUSPICIOUS"));
        // Each package gets its own installer, so a report that carried one app's installer over
        // to another would fail the equality checks.
        app().getPackageManager().setInstallerPackageName(SPY, "org.fdroid.fdroid");
        app().getPackageManager().setInstallerPackageName(suspect, "com.amazon.venezia");
        CloudStandIn cloud = new CloudStandIn(new File("stubs/cloudstandin/data"));
        cloud.start();
        pointAt(cloud.baseUrl());
        // A token from an earlier session: each report goes out once, with no token fetch between.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_cloud_token", CloudStandIn.TOKEN).commit();
        try {
            home.shield.performClick();
            Map<String, String> installers = new HashMap<>();
            assertTrue(waitFor(() -> {
                synchronized (cloud.detections) {
                    for (JsonObject report : cloud.detections)
                        installers.put(report.get("package_name").getAsString(), report.get("installer").getAsString());
                }
                // Waits until three distinct packages have reported; a repeat report for the same
                // package only overwrites its map entry.
                return installers.size() >= 3;
            }));
            assertEquals("org.fdroid.fdroid", installers.get(SPY));
            assertEquals("com.amazon.venezia", installers.get(suspect));
            assertEquals("", installers.get(FLAGGED)); // sideloaded: no installer
        } finally {
            cloud.stop();
        }
    }

    /** Starts a scan with the main button; its work waits in a paused executor until cancelled. */
    NotificationManager startHeldScan() throws Exception {
        // From here on, AsyncTask work queues on a paused executor and does not run, so the scan
        // stays in progress until it is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        home.scanButton.buttonView.performClick();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1003 appearing is taken as the sign that the scan has begun.
        assertTrue(waitFor(() -> shadowOf(notifications).getNotification(1003) != null));
        return notifications;
    }

    /**
     * Shared by both cancel routes: the scanning flag is cleared, no task is current, the cancel
     * line is logged, the notification is removed, and the spy is not recorded because the held
     * work never ran.
     */
    void assertStoppedAndSaidSo(NotificationManager notifications) throws Exception {
        assertTrue(waitFor(() -> !home.scanning));
        assertNull(ScanManager.currentTask);
        assertEquals(app().getString(R.string.manual_canceled), lastLog());
        assertNull(shadowOf(notifications).getNotification(1003));
        assertFalse(DeviceStatus.instance.threats.containsKey(SPY));
    }

    @Test
    public void cancelFromHomeStopsTheScan() throws Exception {
        NotificationManager notifications = startHeldScan();
        // A second click on the same button during a scan opens a confirmation dialog; its
        // positive button confirms the cancel.
        home.scanButton.buttonView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mButtonPos).performClick();
        assertStoppedAndSaidSo(notifications);
    }

    @Test
    public void cancelFromTheNotificationStopsTheScan() throws Exception {
        NotificationManager notifications = startHeldScan();
        // The first action on the scan notification is expected to be Cancel; sending its
        // PendingIntent must reach the same stopped state as cancelling from Home.
        Notification.Action cancel = shadowOf(notifications).getNotification(1003).actions[0];
        assertEquals(app().getString(android.R.string.cancel), cancel.title.toString());
        cancel.actionIntent.send();
        assertStoppedAndSaidSo(notifications);
    }
}
