/*
 * Checks app start-up: the launcher entry, the first-launch policy pages, forwarding to Home once
 * the policy is accepted, and keeping a stored subscription. Before each test,
 * DeviceStatus.onCreate runs again on the test application unless the static instance already is
 * that application. launch resolves the launcher intent, builds ActivityFirstlaunch from it and
 * idles the main looper. assertOpensHome checks that the next started activity is Home and that
 * the launcher is finishing.
 */
package com.renneza.antispy;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import app.activity.Billing;
import app.activity.Prefs;

import com.renneza.antispy.activity.ActivityFirstlaunch;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.utility.view.CustomViewPager;
import com.renneza.antispy.utility.view.MainButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric's application object; it is cast to DeviceStatus below, so the manifest's
     * application class is DeviceStatus.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // DeviceStatus.instance is a static of the JVM, which Robolectric keeps between tests.
        if (DeviceStatus.instance != app) {
            // Cleared before onCreate so the static does not keep an object left over from an
            // earlier test.
            DeviceStatus.instance = null;
            ((DeviceStatus) app).onCreate();
        }
    }

    ActivityFirstlaunch launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher activity is ActivityFirstlaunch, so each test
        // starts where a user would.
        assertEquals(ActivityFirstlaunch.class.getName(), launcher.getComponent().getClassName());
        ActivityFirstlaunch activity = Robolectric.buildActivity(ActivityFirstlaunch.class, launcher).setup().get();
        // Idles so work posted during creation, such as forwarding to Home, has run before the
        // caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void assertOpensHome(ActivityFirstlaunch activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchAcceptOpensHome() {
        ActivityFirstlaunch activity = launch();
        // A fresh start already holds a never_scanned warning entry before any scan has run.
        assertTrue(DeviceStatus.instance.warnings.containsKey("com.renneza.antispy.never_scanned"));
        CustomViewPager pager = activity.findViewById(R.id.mViewPager);
        MainButton button = activity.findViewById(R.id.mSkip);

        button.performClick(); // Skip: to the policy page
        // Skip jumps to the last pager page, the policy page, where the button stays disabled
        // until both boxes are ticked.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        assertFalse(button.isEnabled());
        activity.<CheckBox>findViewById(R.id.checkbox1).performClick();
        assertFalse(button.isEnabled());
        activity.<CheckBox>findViewById(R.id.checkbox2).performClick();
        assertTrue(button.isEnabled());

        button.performClick(); // Accept
        assertOpensHome(activity);
        // Accepting stores policy_accepted, which decides whether later launches forward to Home.
        assertTrue(new Prefs(app).preferences.getBoolean("policy_accepted", false));
    }

    @Test
    public void startKeepsStoredPurchaseWhenStoreUnreachable() {
        // A yearly subscription is stored before start, so there is a purchase to keep.
        new Prefs(app).putObject("subscription", Billing.Subscription.Year);
        DeviceStatus.instance = null;
        ((DeviceStatus) app).onCreate(); // checks purchases; no store app here
        shadowOf(Looper.getMainLooper()).idle();
        // With no store app reachable, the stored purchase still makes the status pro and the app
        // licensed.
        assertTrue(DeviceStatus.instance.proVersion);
        assertTrue(Billing.isLicensed(app));
    }

    @Test
    public void laterLaunchForwardsToHome() {
        // A first launch without acceptance, so the next launch counts as a later one.
        launch();
        new Prefs(app).putBoolean("policy_accepted", true);
        assertOpensHome(launch());
    }

    @Test
    public void laterLaunchWithoutAcceptanceShowsThePolicyAgain() {
        launch();
        ActivityFirstlaunch activity = launch();
        // Without acceptance nothing is forwarded, and the pager reopens on the policy page with
        // the button disabled.
        assertNull(shadowOf(activity).getNextStartedActivity());
        CustomViewPager pager = activity.findViewById(R.id.mViewPager);
        MainButton button = activity.findViewById(R.id.mSkip);
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        assertFalse(button.isEnabled());
        activity.<CheckBox>findViewById(R.id.checkbox1).performClick();
        activity.<CheckBox>findViewById(R.id.checkbox2).performClick();
        button.performClick(); // Accept
        assertOpensHome(activity);

        // The older generation's onboarding screen, on the same stored state before acceptance.
        new Prefs(app).putBoolean("policy_accepted", false);
        // Firstlaunch, in this package, must not forward or finish while policy_accepted is false.
        Firstlaunch older = Robolectric.buildActivity(Firstlaunch.class).setup().get();
        assertNull(shadowOf(older).getNextStartedActivity());
        assertFalse(older.isFinishing());
    }
}
