/*
 * Exercises the protection settings screen. Without a purchase, the pro rows lead to SettingsInApp
 * and the Settings readers report off. With a purchase, each switch stores its value. The tests
 * also cover the overlay-permission round trip, how ToastHelper drops the toasts of a destroyed
 * screen, the 12-hour display of the last signature check, and the automatic-signature switch.
 * listen registers a LocalBroadcastManager receiver that collects intents in local, so tests can
 * count messages meant for the service.
 */
package com.renneza.antispy.activity.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.breach.ToastHelper;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAllowedApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.renneza.antispy.testutil.SettingsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsProtectionTest {
    /**
     * The five rows that need a licence.
     */
    static final int[] PRO_ROWS = {R.id.mCameraUsage, R.id.mScreenProtector, R.id.mRealTime, R.id.mAdvancedHeuristic, R.id.mStealth};

    /**
     * JUnit creates a new test instance for each test, so each test starts with an empty list.
     */
    final List<Intent> local = new ArrayList<>();

    void listen(String action) {
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter(action));
    }

    @Test
    public void unlicensedProRowsOpenThePurchaseScreenAndTheReadersSayOff() {
        // The three settings are stored as on; the readers still report off without a purchase, as
        // the later assertions show.
        for (String key : new String[]{"camera_usage", "screen_protector", "real_time"}) prefs().putBoolean(key, true);
        // Overlay permission is granted, so the screen-protector row is not stopped by the
        // permission check.
        ShadowSettings.setCanDrawOverlays(true);
        SettingsProtection protection = start(SettingsProtection.class);
        for (int row : PRO_ROWS) assertEquals(SettingsInApp.class.getName(), targetOf(click(protection, row)));
        assertFalse(Settings.isCameraUsageEnabled(protection));
        assertFalse(Settings.isScreenProtectorEnabled(protection));
        assertFalse(Settings.isRealTimeEnabled(protection));
    }

    @Test
    public void withAPurchaseEachSwitchIsStored() {
        storePurchase();
        listen("com.renneza.antispy.start_app_checker");
        SettingsProtection protection = start(SettingsProtection.class);

        // Each click flips the stored value. Camera usage ends on; real time, heuristics and
        // stealth end off, and for the last two the pref is read with a default of true, so the
        // false comes from a stored value.
        click(protection, R.id.mCameraUsage);
        assertTrue(Settings.isCameraUsageEnabled(protection));
        click(protection, R.id.mRealTime);
        assertFalse(Settings.isRealTimeEnabled(protection));
        click(protection, R.id.mAdvancedHeuristic);
        assertFalse(prefs().getBoolean("advanced_heuristik", true));
        click(protection, R.id.mStealth);
        assertFalse(prefs().getBoolean("stealth_mode", true));
        // These four clicks sent exactly one start_app_checker broadcast, and it carries
        // start=true.
        assertEquals(1, local.size());
        assertTrue(local.get(0).getBooleanExtra("start", false));

        // Without overlay permission the switch stays off and the permission screen is asked for.
        ShadowSettings.setCanDrawOverlays(false);
        click(protection, R.id.mScreenProtector);
        ShadowActivity.IntentForResult asked = shadowOf(protection).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(110, asked.requestCode);
        assertFalse(((SwitchMaterial) protection.findViewById(R.id.mSwitchScreenProtector)).isChecked());
        // Granted: the result replays the click.
        ShadowSettings.setCanDrawOverlays(true);
        // The result code passed is 0, yet the protector ends up enabled, so the outcome follows
        // the new permission state, not the code.
        shadowOf(protection).receiveResult(asked.intent, 0, null);
        idle();
        assertTrue(Settings.isScreenProtectorEnabled(protection));
        assertTrue(local.get(local.size() - 1).getBooleanExtra("start", false));

        assertEquals(ActivityAllowedApps.class.getName(), targetOf(click(protection, R.id.whitelistApps)));
    }

    @Test
    public void toastsOfAClosedScreenAreNotKept() {
        ActivityController<SettingsProtection> first = Robolectric.buildActivity(SettingsProtection.class).setup();
        click(first.get(), R.id.mButtonSignature);
        // The first screen is destroyed after showing its toast. After the second screen's click,
        // ToastHelper holds a single toast whose view belongs to the second screen.
        first.pause().stop().destroy();
        SettingsProtection second = start(SettingsProtection.class);
        click(second, R.id.mButtonSignature);
        assertEquals(1, ToastHelper.toasts.size());
        assertSame(second, ToastHelper.toasts.get(0).getView().getContext());
    }

    @Test
    public void twelveHourClockMarksAnEveningSignatureCheck() {
        ShadowSettings.set24HourTimeFormat(false);
        Calendar evening = Calendar.getInstance();
        // Today at 21:00 in local time, which a 12-hour clock shows as 09:… PM.
        evening.set(Calendar.HOUR_OF_DAY, 21);
        prefs().putLong("deepdetective_signature_last_check", evening.getTimeInMillis());
        SettingsProtection protection = start(SettingsProtection.class);
        assertTrue(protection.updateSubtitle.getText().toString().contains("09:"));
        assertTrue(protection.updateSubtitle.getText().toString().contains("PM"));
    }

    @Test
    public void automaticSignatureSwitchIsStoredAndTellsTheService() {
        listen("com.renneza.antispy.auto_update");
        SettingsProtection protection = start(SettingsProtection.class);
        // The click turns automatic signatures off and sends one auto_update broadcast.
        click(protection, R.id.signatureUpdates);
        assertFalse(Settings.isAutomaticSignaturesEnabled(protection));
        assertEquals(1, local.size());
    }
}
