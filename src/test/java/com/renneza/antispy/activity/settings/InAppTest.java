/*
 * Exercises the purchase and licence screen SettingsInApp. The tests cover billing without an
 * answering store, licence-key activation against a local server started from a data directory and
 * against no server at all, activation of licence JSON set directly on LicenceManager,
 * registration form checks, and manage mode. DeviceStatus is restarted before each test, and the
 * server is stopped after each test that started one. Tests that use the server start it and store
 * its URL before they open the screen.
 */
package com.renneza.antispy.activity.settings;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.activity.Billing;
import app.breach.LicenceManager;
import app.signature.remote.CloudApi;

import cloudstandin.CloudStandIn;

import com.renneza.antispy.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.renneza.antispy.testutil.SettingsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
    /**
     * Stays null in tests that never start a server.
     */
    private CloudStandIn standIn;

    @Before
    public void freshStatus() throws Exception {
        // DeviceStatus (with the app's request queue) is a static of the process
        restartDeviceStatus();
    }

    @After
    public void stopStandIn() {
        if (standIn != null) standIn.stop();
    }

    private void startStandIn() throws Exception {
        // The served data is read from this directory, relative to the working directory of the
        // test run.
        standIn = new CloudStandIn(new File("stubs/cloudstandin/data"));
        standIn.start();
        // Points the app's cloud requests at the local server by storing its base URL in prefs.
        prefs().putString("cloud_base_url", standIn.baseUrl());
    }

    private static String text(SettingsInApp app, int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the view is shown (Volley answers on its own threads). */
    private static void waitShown(View view) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, then asserts visibility, so a
        // timeout fails with a clear message.
        for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void billingUnavailableMarksThePlansAndUnlocksNothing() {
        // a store install, so the real billing client is built; no store app answers it
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        SettingsInApp inApp = start(SettingsInApp.class);
        assertNotNull(inApp.billingClient);
        // Both plans show error_occurred instead of a price, and nothing is unlocked.
        assertEquals(inApp.getString(R.string.error_occurred), text(inApp, R.id.mLPrice));
        assertEquals(inApp.getString(R.string.error_occurred), text(inApp, R.id.mMPrice));
        assertFalse(inApp.proEnabled);
        assertFalse(Billing.isLicensed(inApp));
        assertEquals(View.VISIBLE, inApp.findViewById(R.id.in_app_desc).getVisibility());
    }

    @Test
    public void licenceKeyIsSentToTheStandInAndItsRefusalShown() throws Exception {
        startStandIn();
        SettingsInApp inApp = start(SettingsInApp.class);
        click(inApp, R.id.licenseKey);
        inApp.licenceKeyField.setText("ABCD-EFGH-1234");
        // Opening the key entry, typing a key and pressing activate sends the key to the server,
        // whose refusal shows license_not_valid.
        click(inApp, R.id.activate);
        waitShown(inApp.errorView);
        assertEquals(inApp.getString(R.string.license_not_valid), text(inApp, R.id.s_error));
        assertFalse(Billing.isLicensed(inApp));
    }

    @Test
    public void unreachableLicenceServerShowsTheServerError() throws Exception {
        // Unlike the previous test, no server is started and no URL is stored; the failed request
        // is expected to show license_server_error.
        SettingsInApp inApp = start(SettingsInApp.class);
        click(inApp, R.id.licenseKey);
        inApp.licenceKeyField.setText("ABCD-EFGH-1234");
        click(inApp, R.id.activate);
        waitShown(inApp.errorView);
        assertEquals(inApp.getString(R.string.license_server_error), text(inApp, R.id.s_error));
    }

    @Test
    public void activationOfANewCustomerIsRefusedAndNothingStored() throws Exception {
        startStandIn();
        SettingsInApp inApp = start(SettingsInApp.class);
        LicenceManager manager = inApp.licenceManager;
        // Licence JSON with no activations yet, a 365-day duration and a first activation in 2020.
        // customerMissing marks the buyer as a new customer.
        manager.licence = new JSONObject("{licence:{id:'7',key:'KEY-7',type:2002,licenceDuration:365,firstActivationDate:'2020-01-01T00:00:00.000',deviceVolume:3},"
                + "customer:{id:'c1',firstName:'Ada',lastName:'L',email:'ada@example.com',company:''},activations:0}");
        manager.customerMissing = true;
        // Puts the screen in the state a licence lookup would leave it in, so the activate button
        // acts on this licence.
        inApp.showLicenceInfo(manager.licence, false);
        click(inApp, R.id.activateButton);
        // checkExpiry ran first: a new customer's year counts from now
        waitShown(inApp.errorView);
        assertEquals(inApp.getString(R.string.try_again_later), text(inApp, R.id.s_error));
        assertFalse(Billing.isLicensed(inApp));
        // Refusal stores no licence key.
        assertEquals("", prefs().getString("licence_key", ""));
    }

    @Test
    public void expiredLicenceIsNotActivated() throws Exception {
        SettingsInApp inApp = start(SettingsInApp.class);
        LicenceManager manager = inApp.licenceManager;
        // An already activated 30-day licence from 2020 has run out. The error shows straight
        // after the click, without waiting.
        manager.licence = new JSONObject("{licence:{id:'7',key:'KEY-7',type:2002,licenceDuration:30,firstActivationDate:'2020-01-01T00:00:00.000',deviceVolume:3},"
                + "customer:{id:'c1',firstName:'Ada',lastName:'L',email:'ada@example.com',company:''},activations:1}");
        click(inApp, R.id.activateButton);
        assertEquals(View.VISIBLE, inApp.errorView.getVisibility());
        assertEquals(inApp.getString(R.string.license_expired), text(inApp, R.id.s_error));
        assertFalse(Billing.isLicensed(inApp));
    }

    @Test
    public void registeringACustomerNeedsAValidMail() {
        SettingsInApp inApp = start(SettingsInApp.class);
        inApp.firstNameField.setText("Ada");
        inApp.lastNameField.setText("Lovelace");
        inApp.mailField.setText("not-a-mail");
        click(inApp, R.id.registerButton);
        assertEquals(inApp.getString(R.string.mail_error), inApp.mailField.getError().toString());
        // The invalid mail is flagged on its field, and the loading view stays hidden, so no
        // request is started.
        assertEquals(View.GONE, inApp.loadingView.getVisibility());
    }

    @Test
    public void manageModeShowsTheStoredLifetimeLicence() throws Exception {
        // stored the way the app stores an activated lifetime licence
        LicenceManager manager = new LicenceManager(app(), CloudApi.newRequestQueue(app()), null);
        // A duration of 0 is shown as "never" in the saved-duration field.
        manager.licence = new JSONObject("{licence:{id:'7',key:'KEY-7',type:2002,licenceDuration:0}}");
        LicenceManager.storeLicence(manager);
        prefs().putObject("customer", new LicenceManager.Customer("c1", "Ada", "Lovelace", "ada@example.com", "", null));

        // The manageMode extra switches the screen's title and shows the stored licence summary
        // instead of the plan description.
        SettingsInApp inApp = start(SettingsInApp.class, new Intent(app(), SettingsInApp.class).putExtra("manageMode", true));
        assertEquals(inApp.getString(R.string.settings_title_manage_subs), inApp.getSupportActionBar().getTitle().toString());
        assertTrue(inApp.proEnabled);
        assertEquals(View.GONE, inApp.findViewById(R.id.in_app_desc).getVisibility());
        assertEquals(View.VISIBLE, inApp.findViewById(R.id.license_summary).getVisibility());
        assertEquals("Ada", text(inApp, R.id.saved_firstName));
        assertEquals("KEY-7", text(inApp, R.id.saved_license));
        assertEquals(inApp.getString(R.string.never), text(inApp, R.id.saved_duration));
        assertEquals(inApp.getString(Billing.Subscription.Lifetime.getReadable()), text(inApp, R.id.current_sub));
    }
}
