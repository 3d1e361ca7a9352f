/*
 * Robolectric tests of the settings hub and its subscreens. Each test starts an activity through
 * SettingsFixture, clicks a row or control, and checks the Intent that was started, a stored
 * preference, or the resulting view state. They cover the hub's version label with and without a
 * purchase, the language chosen in the General screen and the recreated screen that uses it, the
 * boot switch turning BootUpReceiver on and off, and the legal pages bundled as assets. The update
 * test starts a CloudStandIn server on a temporary feed directory and points the app's
 * cloud_base_url at it. It rewrites update.json between two checks and expects an up-to-date toast
 * first, then an update offer.
 */
package com.renneza.antispy.activity.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.breach.ToastHelper;

import cloudstandin.CloudStandIn;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityLogs;
import com.renneza.antispy.activity.ActivityTerms;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.receiver.BootUpReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.renneza.antispy.testutil.SettingsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void gearOpensTheHubAndEachRowOpensItsScreen() {
        // First launch is marked done before Home is started.
        prefs().putBoolean("firstLaunch", false);
        Home home = start(Home.class);
        Intent hubIntent = click(home, R.id.mSettings);
        assertEquals(Settings.class.getName(), targetOf(hubIntent));
        Settings hub = start(Settings.class, hubIntent);
        // Without a stored purchase the hub labels the current version FREE.
        assertEquals("FREE", ((TextView) hub.findViewById(R.id.current_version)).getText().toString());

        // The two arrays run in parallel. manageSub opens the same SettingsInApp screen as inApp,
        // told apart only by a true manageMode extra.
        int[] rows = {R.id.inApp, R.id.general, R.id.protection, R.id.scan, R.id.mLogs, R.id.manageSub, R.id.support};
        Class<?>[] screens = {SettingsInApp.class, SettingsGeneral.class, SettingsProtection.class, SettingsScan.class, ActivityLogs.class, SettingsInApp.class, SettingsSupport.class};
        for (int i = 0; i < rows.length; i++) {
            Intent opened = click(hub, rows[i]);
            assertEquals(screens[i].getName(), targetOf(opened));
            if (rows[i] == R.id.manageSub) assertTrue(opened.getBooleanExtra("manageMode", false));
        }

        storePurchase();
        // A new hub started after storePurchase reads the purchase and shows LIFETIME.
        assertEquals("LIFETIME", ((TextView) start(Settings.class).findViewById(R.id.current_version)).getText().toString());
    }

    @Test
    public void chosenLanguageIsStoredAndTheRecreatedScreenUsesIt() {
        prefs().putString("language", "en");
        // The controller is kept because controller.get() returns the recreated activity once the
        // language change has recreated it.
        ActivityController<SettingsGeneral> controller = Robolectric.buildActivity(SettingsGeneral.class).setup();
        controller.get().findViewById(R.id.language).performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        // Item 1 of the language list is German, so the stored value must become de.
        shadowOf(list).performItemClick(1);
        idle();

        assertEquals("de", prefs().getString("language", null));
        SettingsGeneral recreated = controller.get();
        // The recreated screen shows the language name, and its resources use the German locale.
        assertEquals("Deutsch", ((TextView) recreated.findViewById(R.id.mLanguageName)).getText().toString());
        assertEquals("de", recreated.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void bootSwitchEnablesAndDisablesTheBootReceiver() {
        SettingsGeneral general = start(SettingsGeneral.class);
        ComponentName receiver = new ComponentName(general, BootUpReceiver.class);
        PackageManager pm = general.getPackageManager();

        // The boot preference defaults to on, so the first click stores false and disables the
        // receiver component, and the second click turns both back on.
        click(general, R.id.deviceBoot);
        assertFalse(prefs().getBoolean("device_boot", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));

        click(general, R.id.deviceBoot);
        assertTrue(prefs().getBoolean("device_boot", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void legalAndCloudTermsShowTheirBundledPages() throws Exception {
        SettingsSupport support = start(SettingsSupport.class);
        int[] rows = {R.id.legal, R.id.cloud};
        String[] pages = {"legal_notice_en.html", "cloud_policy_en.html"};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = click(support, rows[i]);
            assertEquals(ActivityTerms.class.getName(), targetOf(intent));
            LinearLayout main = start(ActivityTerms.class, intent).findViewById(R.id.main);
            // The WebView is the last child of the terms layout, and it must have loaded the asset
            // URL of the page for that row.
            WebView page = (WebView) main.getChildAt(main.getChildCount() - 1);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
            // read() returns -1 for an empty asset, so a positive first byte shows that the page
            // is bundled with content.
            assertTrue(support.getAssets().open(pages[i]).read() > 0);
        }
    }

    /** Taps the update button and idles until the answer of the stand-in is handled. */
    static void checkForUpdate(SettingsGeneral general) throws InterruptedException {
        // The timestamp is removed so that the loop below can see the new check write it.
        prefs().remove("update_last_check");
        general.findViewById(R.id.mButtonAppUpdate).performClick();
        // At most 400 rounds of 25 ms, about 10 s, while the request runs on other threads.
        for (int i = 0; i < 400 && prefs().getLong("update_last_check", 0) == 0; i++) {
            Thread.sleep(25);
            idle();
        }
        // One last idle runs the toast or dialog work posted after the timestamp was written.
        idle();
    }

    @Test
    public void updateCheckSaysUpToDateAndOffersANewerVersion() throws Exception {
        // CloudStandIn serves the files of this directory, and update.json is rewritten between
        // the two checks.
        File feed = Files.createTempDirectory("feed").toFile();
        CloudStandIn standIn = new CloudStandIn(feed);
        standIn.start();
        try {
            prefs().putString("cloud_base_url", standIn.baseUrl());
            // DeviceStatus is restarted after cloud_base_url is set.
            restartDeviceStatus();
            SettingsGeneral general = start(SettingsGeneral.class);
            assertEquals(View.VISIBLE, general.findViewById(R.id.appUpdateArea).getVisibility());

            // latestVersionCode 4003 with an empty url must produce the up_to_date toast.
            Files.write(new File(feed, "update.json").toPath(), "{\"latestVersionCode\":4003,\"url\":\"\"}".getBytes());
            checkForUpdate(general);
            TextView toast = ToastHelper.toasts.get(0).getView().findViewById(R.id.toastTitle);
            assertEquals(general.getString(R.string.up_to_date), toast.getText().toString());

            // A higher code, 4100, must instead open a dialog whose message names that version.
            Files.write(new File(feed, "update.json").toPath(), "{\"latestVersionCode\":4100,\"url\":\"http://localhost/u.apk\"}".getBytes());
            checkForUpdate(general);
            TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.mMessage);
            assertTrue(offer.getText().toString().contains("4100"));
        } finally {
            // The server is stopped in finally, so it is stopped even when an assertion fails.
            standIn.stop();
        }
    }
}
