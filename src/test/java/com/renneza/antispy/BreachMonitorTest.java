package com.renneza.antispy;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.renneza.antispy.activity.ActivitySecurity;
import com.renneza.antispy.activity.screen.ScreenSecurityBreaches;
import com.renneza.antispy.service.BackgroundService;

import cloudstandin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static com.renneza.antispy.testutil.EngineFixture.*;
import static com.renneza.antispy.testutil.SettingsFixture.prefs;
import static com.renneza.antispy.testutil.SettingsFixture.storePurchase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The data-breach monitor against the cloud stand-in's breaches.json, from the breach card of the security centre. */
@RunWith(RobolectricTestRunner.class)
public class BreachMonitorTest {
    CloudStandIn standIn;
    ScreenSecurityBreaches screen;

    @Before
    public void setUp() throws Exception {
        prefs().putBoolean("policy_accepted", true);
        freshEngine();
        standIn = new CloudStandIn(new File("stubs/cloudstandin/data"));
        standIn.start();
        pointAt(standIn.baseUrl());
        storePurchase();
        // The service is created before the activity is set up.
        Robolectric.buildService(BackgroundService.class).create();
        ActivitySecurity security = Robolectric.buildActivity(ActivitySecurity.class).setup().get();
        // Index 1 is cast directly; a different fragment order throws ClassCastException here.
        screen = (ScreenSecurityBreaches) security.getSupportFragmentManager().getFragments().get(1);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Adds the address on the breach card and waits until the check has refreshed the card. */
    void add(String mail) throws InterruptedException {
        screen.mailInput.setText(mail);
        screen.getView().findViewById(R.id.checkBreachMail).performClick();
        // Idling the main looper for two seconds runs delayed work the click posted, before the
        // test starts polling the progress view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View progress = screen.getView().findViewById(R.id.breachProgress);
        // The address counts as checked once the progress view is no longer VISIBLE, whether GONE
        // or INVISIBLE.
        assertTrue(waitFor(() -> progress.getVisibility() != View.VISIBLE));
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void breachedAddressPostsANotificationAndShowsItsBreaches() throws Exception {
        String mail = "breached@example.com";
        add(mail);
        // The notification id is the address's hashCode, so each address has its own notification.
        assertNotNull(shadowOf(notifications()).getNotification(mail.hashCode()));
        // The expected text comes from the same format resource with "1", so the test does not
        // depend on the wording.
        assertEquals(String.format(app().getString(R.string.breaches_found), "1"), screen.breachDesc.getText().toString());
        assertEquals(View.VISIBLE, screen.viewBreachesButton.getVisibility());
        // Breaches are stored in the preferences as an object list keyed by the address itself.
        assertEquals(1, prefs().getObjectList(mail, app.breach.Breach.class).size());
    }

    @Test
    public void addressIsNotLookedUpBeforeThePolicyIsAccepted() throws Exception {
        // Changed after setUp, so the screen was built with the policy accepted and only the
        // lookup sees the refusal.
        prefs().putBoolean("policy_accepted", false);
        String mail = "breached@example.com";
        add(mail);
        assertNull(shadowOf(notifications()).getNotification(mail.hashCode()));
        // An address with nothing stored gives an empty list, not null.
        assertTrue(prefs().getObjectList(mail, app.breach.Breach.class).isEmpty());
    }

    @Test
    public void addressWithoutBreachesShowsNone() throws Exception {
        String mail = "clean@example.com";
        add(mail);
        assertNull(shadowOf(notifications()).getNotification(mail.hashCode()));
        assertEquals(app().getString(R.string.no_breaches_found), screen.breachDesc.getText().toString());
        // GONE, not INVISIBLE, so the button takes up no space on the card.
        assertEquals(View.GONE, screen.viewBreachesButton.getVisibility());
    }
}
