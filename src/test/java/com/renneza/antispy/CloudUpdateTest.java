package com.renneza.antispy;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.settings.SettingsProtection;
import com.renneza.antispy.service.BackgroundService;
import com.renneza.antispy.service.FirebaseService;

import cloudstandin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.renneza.antispy.testutil.EngineFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Signature and rule updates from the cloud stand-in (stubs/cloudstandin/data), from the app's own triggers. */
@RunWith(RobolectricTestRunner.class)
public class CloudUpdateTest {
    /**
     * SPY is expected to be flagged after the dd-1 signatures arrive, and SMS_READER after the v1
     * rules arrive.
     */
    static final String SPY = "com.example.spyware.tracker", SMS_READER = "com.example.smsreader";
    CloudStandIn standIn;

    @Before
    public void setUp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("policy_accepted", true).commit();
        installApp(SPY, "tracker apk");
        installApp(SMS_READER, "sms reader apk", "android.permission.READ_SMS");
        freshEngine();
        standIn = new CloudStandIn(new File("stubs/cloudstandin/data"));
        standIn.start();
        pointAt(standIn.baseUrl());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Null when the key is unset, so assertNull checks that no version has been stored yet.
     */
    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null);
    }

    /**
     * A package counts as found if it is in any of the three result maps.
     */
    static boolean found(String pkg) {
        DeviceStatus s = DeviceStatus.instance;
        return s.threats.containsKey(pkg) || s.suspicious.containsKey(pkg) || s.warnings.containsKey(pkg);
    }

    /** The automatic update alarm that BackgroundService's auto_update receiver sets. */
    static ShadowAlarmManager.ScheduledAlarm updateAlarm() {
        // Returns the first scheduled alarm whose saved intent action ends with
        // "_signature_update", or null if none is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getAction().endsWith("_signature_update")) return a;
        return null;
    }

    static BackgroundService startService() {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        // The service is only created, not started; idling runs the work its creation posted to
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void manualCheckInSettingsStoresAndShowsTheVersionAndAScanFlagsTheNewEntry() throws Exception {
        SettingsProtection protection = com.renneza.antispy.testutil.SettingsFixture.start(SettingsProtection.class);
        assertNull(pref("deepdetective_signature_version"));
        assertFalse(found(SPY));
        protection.findViewById(R.id.mButtonSignature).performClick();
        // Built from the same format resource the screen uses, so only the version string is
        // really compared.
        String shown = String.format(protection.getString(R.string.database_version), "dd-1");
        assertTrue(waitFor(() -> shown.equals(protection.signatureText.getText().toString())));
        assertEquals("dd-1", pref("deepdetective_signature_version"));

        startService();
        // A manual scan must flag SPY, which the signatures just stored list.
        app().sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("manual-scan", true));
        assertTrue(waitFor(() -> DeviceStatus.instance.threats.containsKey(SPY)));
    }

    @Test
    public void rulesPushFetchesTheNewRulesAndRescansInTheBackground() throws Exception {
        startService();
        assertFalse(found(SMS_READER));
        FirebaseService push = Robolectric.buildService(FirebaseService.class).create().get();
        // A push whose data type is life_rules_update, the trigger for a rules fetch.
        push.onMessageReceived(new RemoteMessage.Builder("test@fcm").addData("type", "life_rules_update").build());
        // Advances the main looper clock by 900 seconds so work the push handler delayed gets its
        // turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));

        assertTrue(waitFor(() -> found(SMS_READER)));
        assertEquals("v1", pref("life_rules_version"));
    }

    @Test
    public void automaticUpdateAlarmRunsTheCheckAndSetsTheNextOne() throws Exception {
        startService();
        ShadowAlarmManager.ScheduledAlarm alarm = updateAlarm();
        assertNull(pref("deepdetective_signature_version"));
        // Fires the alarm's PendingIntent directly, as the alarm manager would when it goes off.
        alarm.operation.send();

        assertTrue(waitFor(() -> "dd-1".equals(pref("deepdetective_signature_version"))));
        // A new alarm object distinct from the fired one shows that the next update was scheduled.
        assertTrue(waitFor(() -> updateAlarm() != null && updateAlarm() != alarm));
    }

    @Test
    public void checksFailQuietlyWithTheStandInStoppedAndHomeShowsCloudOutdatedAfterFive() throws Exception {
        BackgroundService service = startService();
        // Registered so that Home's bindService receives this service's binder.
        shadowOf((Application) app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BackgroundService.class), service.onBind(new Intent()));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Stopped after Home is set up, so only the following checks fail.
        standIn.stop();
        String cloud = "com.renneza.antispy.cloud_outdated", failures = "deepdetective_failure_checks";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app());
        int toasts = ShadowToast.shownToastCount();
        // The start-up syncs (no setting yet) failed already; each alarm adds one failure.
        for (int i = sp.getInt(failures, 0); i < 5; i++) {
            // The cloud-outdated warning must not appear before the fifth failure.
            assertFalse(DeviceStatus.instance.warnings.containsKey(cloud));
            // Sends the saved intent of whichever update alarm is currently scheduled, one failed
            // check per loop.
            app().sendBroadcast(shadowOf(updateAlarm().operation).getSavedIntent());
            // Copied into an effectively final local for the lambda; each loop waits for the
            // counter to reach exactly n.
            int n = i + 1;
            assertTrue(waitFor(() -> sp.getInt(failures, 0) == n));
        }
        // After five failures Home's list shows an item whose package name is the cloud_outdated
        // marker.
        assertTrue(waitFor(() -> home.detailsAdapter.items.stream().anyMatch(item -> cloud.equals(item.threat.getPackageName()))));
        assertSame(home.detailsAdapter, home.detailsList.getAdapter());
        // No toast is shown for any of the failed checks.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(pref("deepdetective_signature_version"));
    }
}
