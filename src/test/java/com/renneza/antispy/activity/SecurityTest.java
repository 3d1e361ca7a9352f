/*
 * Exercises the security screens. The tests cover how an audit finding and its dismissal reach
 * Home's badge, how the breach-check card behaves for unlicensed and rate-limited users, the
 * wiring from the daily alarm to DataBreachReceiver, and the rows of the breach list. Licence
 * state and stored checks go into Prefs before any activity is built. idle advances the main
 * looper so that delayed posts run. screen builds a fresh ActivitySecurity for every call and
 * returns one of its fragments by index: 0 is cast to the audit screen, 1 to the breaches screen.
 */
package com.renneza.antispy.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.Billing;
import app.activity.Prefs;
import app.breach.Breach;
import app.service.receiver.DataBreachReceiver;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.screen.ScreenSecurityAudit;
import com.renneza.antispy.activity.screen.ScreenSecurityBreaches;
import com.renneza.antispy.service.BackgroundService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * The Robolectric application context, used for settings, prefs, strings and system services.
     */
    final Context app = RuntimeEnvironment.getApplication();

    static void idle() {
        // idleFor moves the looper clock forward two seconds and runs every task that falls due
        // within that time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    Fragment screen(int index) {
        // A new activity is set up on every call, so two calls return fragments of two different
        // activities.
        ActivitySecurity security = Robolectric.buildActivity(ActivitySecurity.class).setup().get();
        idle();
        return security.getSupportFragmentManager().getFragments().get(index);
    }

    /** Waits for the badge: its count arrives once Play services' (here: failing) answer is in. */
    static int badge(Home home) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds of real time. The sleep lets
        // background threads finish, and the idle runs whatever they posted back. If the badge
        // never becomes visible, parseInt reads whatever text is there and can throw
        // NumberFormatException.
        for (int i = 0; i < 100 && home.numText.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        return Integer.parseInt(home.numText.getText().toString());
    }

    @Test
    public void auditListsFindingsAndIgnoreLowersHomeBadge() throws Exception {
        // Switches developer options on so the audit reports DevMode as unsafe.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // The service is created directly and its binder is registered for its component name, so
        // Home's bindService connects to this very instance.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(new Intent()));
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        idle();
        int before = badge(home.get());

        ScreenSecurityAudit audit = (ScreenSecurityAudit) screen(0);
        assertTrue(audit.unsafeItems.contains(ScreenSecurityAudit.AuditCheck.DevMode));
        assertTrue(audit.unsafeItems.contains(ScreenSecurityAudit.AuditCheck.Passcode));
        assertEquals(app.getString(R.string.devMode_desc_unsafe), audit.devModeDesc.getText().toString());

        // Dismissing the developer-mode finding removes it from unsafeItems and moves its area to
        // the end of the item list, as the next assertions check.
        audit.getView().findViewById(R.id.devModeNeg).performClick();
        assertFalse(audit.unsafeItems.contains(ScreenSecurityAudit.AuditCheck.DevMode));
        ViewGroup items = audit.secAuditItems;
        assertEquals(R.id.devModeArea, items.getChildAt(items.getChildCount() - 1).getId());

        // Pausing and resuming Home makes the badge count again, now one finding fewer.
        home.pause().resume();
        idle();
        assertEquals(before - 1, badge(home.get()));
    }

    @Test
    public void unlicensedBreachCardOpensPurchaseScreen() {
        ScreenSecurityBreaches breaches = (ScreenSecurityBreaches) screen(1);
        // No subscription is stored, so the click starts the purchase screen, compared here by
        // class name.
        breaches.getView().findViewById(R.id.checkBreachMail).performClick();
        Intent next = shadowOf(breaches.getActivity()).getNextStartedActivity();
        assertEquals("com.renneza.antispy.activity.settings.SettingsInApp", next.getComponent().getClassName());
    }

    @Test
    public void fifthCheckWithinHalfAnHourIsRefused() {
        Prefs prefs = new Prefs(app);
        prefs.putObject("subscription", Billing.Subscription.Lifetime);
        ArrayList<Long> checks = new ArrayList<>();
        // Four earlier checks, made 1 to 4 minutes ago (60,000 to 240,000 ms), all fall within
        // half an hour. Together with the Lifetime subscription, this makes the next check the
        // fifth in the window.
        for (int i = 1; i <= 4; i++) checks.add(System.currentTimeMillis() - i * 60_000L);
        prefs.putLongList("observed_checks", checks);

        ScreenSecurityBreaches breaches = (ScreenSecurityBreaches) screen(1);
        breaches.mailInput.setText("someone@example.org");
        breaches.getView().findViewById(R.id.checkBreachMail).performClick();
        idle();
        assertEquals(app.getString(R.string.breaches_limit), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTitle)).getText().toString());
        // The refused check is not recorded, and no check broadcast is sent.
        assertEquals(4, prefs.getStringList("observed_checks").size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.renneza.antispy.check_data_breach".equals(i.getAction())));
    }

    @Test
    public void dailyAlarmReachesTheBreachReceiver() {
        new Prefs(app).putObject("subscription", Billing.Subscription.Lifetime);
        // With the Lifetime subscription stored first, an alarm is expected. If none is scheduled,
        // getNextScheduledAlarm returns null and the next line throws.
        ScreenSecurityBreaches.scheduleBreachCheck(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
        String action = shadowOf(operation).getSavedIntent().getAction();
        // Creating the service registers its receivers. The loop then looks for a
        // DataBreachReceiver whose filter holds the alarm's action; the |= makes any single match
        // enough.
        Robolectric.buildService(BackgroundService.class).create();
        boolean received = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            received |= w.broadcastReceiver instanceof DataBreachReceiver && w.intentFilter.hasAction(action);
        }
        assertTrue(received);
    }

    @Test
    public void breachListShowsEachBreach() throws Exception {
        String mail = "someone@example.org";
        ArrayList<Breach> list = new ArrayList<>();
        // DataClasses is given as a string in this shape rather than as a JSON array.
        list.add(new Breach(mail, new JSONObject("{\"Name\":\"Ex\",\"Title\":\"Example Shop\",\"Domain\":\"shop.example\","
                + "\"BreachDate\":\"2019-05-14\",\"PwnCount\":1234,\"Description\":\"d\",\"DataClasses\":\"{values=[Passwords]}\"}")));
        // Breaches are stored under the mail address as key. The list screen receives the same
        // address through the "mail" extra.
        new Prefs(app).putObjectList(mail, list);

        ActivityListBreaches screen = Robolectric.buildActivity(ActivityListBreaches.class,
                new Intent(app, ActivityListBreaches.class).putExtra("mail", mail)).setup().get();
        RecyclerView recycler = screen.findViewById(R.id.recyclerView);
        // An explicit measure and layout at 1080x1920 makes the RecyclerView create its rows;
        // without them getChildAt(0) would be null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View row = recycler.getChildAt(0);
        assertEquals("Example Shop", ((TextView) row.findViewById(R.id.mTitle)).getText().toString());
        assertEquals("shop.example", ((TextView) row.findViewById(R.id.mName)).getText().toString());
        // Only the year is checked, since the full date text follows the device's date format.
        assertTrue(((TextView) row.findViewById(R.id.mSubtitleTime)).getText().toString().contains("2019"));
        assertEquals("1234", ((TextView) row.findViewById(R.id.mSubtitleAmount)).getText().toString());
    }
}
