/*
 * Tests the PIN screen: setting a PIN from Settings > Protection, the gate it puts on Home,
 * ActivityLogs and SettingsInApp, refusing wrong or mismatched entries, and removing the PIN. The
 * PIN is kept in preferences under Build. Gated screens hand over to ActivityAuthentication with
 * an auth_key and an activity index. enter taps the digits, then advances the main looper by 700
 * ms so the screen's delayed step runs. gate starts a screen and returns the intent it started.
 */
package com.renneza.antispy.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsInApp;
import com.renneza.antispy.activity.settings.SettingsProtection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.renneza.antispy.testutil.SettingsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    /**
     * Digit buttons are indexed by their value, so DIGITS[c - '0'] maps a character to its button;
     * for example, '7' gives R.id.auth7.
     */
    static final int[] DIGITS = {R.id.auth0, R.id.auth1, R.id.auth2, R.id.auth3, R.id.auth4, R.id.auth5, R.id.auth6, R.id.auth7, R.id.auth8, R.id.auth9};

    /** Taps the digits, then lets the screen's delayed step run. */
    static void enter(ActivityAuthentication auth, String pin) {
        // Only the characters 0 to 9 map to a button; any other character falls outside the array.
        for (char c : pin.toCharArray()) auth.findViewById(DIGITS[c - '0']).performClick();
        // 700 ms of looper time is enough for the screen's delayed step after the last digit.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    static String title(ActivityAuthentication auth) {
        return ((TextView) auth.findViewById(R.id.mTitle)).getText().toString();
    }

    /** Opens the PIN screen from Settings > Protection's passcode row. */
    static ActivityAuthentication fromProtection() {
        // click returns the intent started by the passcode row, which is then launched.
        Intent intent = click(start(SettingsProtection.class), R.id.mPasscode);
        assertEquals(ActivityAuthentication.class.getName(), targetOf(intent));
        return start(ActivityAuthentication.class, intent);
    }

    /** The PIN screen a gated screen hands over to, or null when it opens. */
    static Intent gate(Class<? extends Activity> screen) {
        Activity activity = start(screen);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A screen that hands over must be finishing, and one that opens must not be.
        assertEquals(next != null, activity.isFinishing());
        return next;
    }

    @Test
    public void pinSetInProtectionIsAskedByHomeLogsAndThePurchaseScreen() {
        ActivityAuthentication auth = fromProtection();
        enter(auth, "1234");
        // The second entry confirms the first, and only a matching pair stores the PIN.
        enter(auth, "1234");
        assertEquals("1234", prefs().getString("Build", null));
        assertTrue(auth.isFinishing());

        Class<?>[] screens = {Home.class, ActivityLogs.class, SettingsInApp.class};
        for (int target = 0; target < screens.length; target++) {
            Intent asked = gate((Class<? extends Activity>) screens[target]);
            assertEquals(ActivityAuthentication.class.getName(), targetOf(asked));
            // Gated screens send auth_key 2, and the activity extra carries their index in the
            // screens array: 0 for Home, 1 for logs and 2 for the purchase screen.
            assertEquals(2, asked.getIntExtra("auth_key", -1));
            assertEquals(target, asked.getIntExtra("activity", -1));
        }
    }

    @Test
    public void differentSecondEntryIsRefused() {
        ActivityAuthentication auth = fromProtection();
        enter(auth, "1234");
        enter(auth, "4321");
        // A mismatched confirmation stores nothing and returns to the enter prompt.
        assertNull(prefs().getString("Build", null));
        assertFalse(auth.isFinishing());
        assertEquals(auth.getString(R.string.auth_pin_enter), title(auth));
    }

    @Test
    public void wrongPinIsRefusedAndTheRightOneOpensTheScreenAskedFor() {
        prefs().putString("Build", "1234");
        Intent asked = gate(ActivityLogs.class);
        ActivityAuthentication auth = start(ActivityAuthentication.class, asked);

        // Tapped without idling, so the wrong-PIN title is read before the delayed step runs.
        for (char c : "9999".toCharArray()) auth.findViewById(DIGITS[c - '0']).performClick();
        assertEquals(auth.getString(R.string.auth_pin_wrong), title(auth));
        // An empty entry only idles, letting the delayed step finish without opening anything.
        enter(auth, "");
        assertNull(shadowOf(auth).getNextStartedActivity());

        enter(auth, "1234");
        // The right PIN opens the screen named by the activity index, which is the logs screen
        // here.
        Intent opened = shadowOf(auth).getNextStartedActivity();
        assertEquals(ActivityLogs.class.getName(), targetOf(opened));
        Activity logs = start(ActivityLogs.class, opened);
        assertFalse(logs.isFinishing());
    }

    @Test
    public void removingNeedsThePinAndThenNoScreenAsks() {
        prefs().putString("Build", "1234");
        ActivityAuthentication auth = fromProtection();
        // Opened from Protection with a PIN already set, auth_key is 1, the mode in which a
        // correct entry removes the PIN.
        assertEquals(1, auth.getIntent().getIntExtra("auth_key", -1));
        // A wrong entry leaves the stored PIN in place.
        enter(auth, "0000");
        assertEquals("1234", prefs().getString("Build", null));
        enter(auth, "1234");
        assertNull(prefs().getString("Build", null));

        // With no PIN stored, each gated screen opens without handing over.
        assertNull(gate(Home.class));
        assertNull(gate(ActivityLogs.class));
        assertNull(gate(SettingsInApp.class));
    }
}
