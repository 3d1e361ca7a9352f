/*
 * Tests Home against state stored before start: a package recorded as malware, an accepted policy
 * and a first launch already done. restart builds a new DeviceStatus attached to the same base
 * context and runs onCreate, so stored findings are reloaded as they would be after a process
 * restart. launch goes through ActivityFirstlaunch, creates a BackgroundService, registers its
 * binder and builds Home from the forwarded intent. The tests cover the shown count, ignoring and
 * uninstalling a finding from its details card, and navigation by the gear, the tile and a swipe.
 */
package com.renneza.antispy.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.Prefs;
import app.details.adapter.DetailsAdapter;
import app.scan.rules.ScanRule;
import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.service.BackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static final String SPY = "com.example.spy";
    final Context app = RuntimeEnvironment.getApplication();
    BackgroundService service;

    @Before
    public void storeFinding() throws Exception {
        // The spy package is installed so the stored finding refers to a package the package
        // manager knows.
        PackageInfo info = new PackageInfo();
        info.packageName = SPY;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SPY;
        shadowOf(app.getPackageManager()).installPackage(info);
        Prefs prefs = new Prefs(app);
        prefs.putBoolean("firstLaunch", false);
        prefs.putBoolean("policy_accepted", true);
        ArrayList<ThreatMatch> found = new ArrayList<>();
        found.add(spyMatch());
        // The finding is stored under found_matches_threats before restart, so the new
        // DeviceStatus can load it.
        prefs.putObjectList("found_matches_threats", found);
        restart();
    }

    static ThreatMatch spyMatch() {
        ThreatMatch match = new ThreatMatch(SPY);
        // A malware tag plus the MALWARE risk level, so the match counts among threats.
        match.addTag(ScanRule.RuleTag.createMalware());
        match.raiseType(RiskLevel.MALWARE);
        return match;
    }

    /** A new DeviceStatus on the same storage, as after a process restart. */
    void restart() throws Exception {
        DeviceStatus status = new DeviceStatus();
        // attachBaseContext is protected, so reflection is used to give the new object the
        // application's base context without the framework creating it.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(status, ((ContextWrapper) app).getBaseContext());
        // Cleared before onCreate so the static ends up pointing at the new status, not the
        // previous one.
        DeviceStatus.instance = null;
        status.onCreate();
    }

    /** Starts the launcher, which forwards to Home after the first launch. */
    Home launch() {
        Activity first = Robolectric.buildActivity(ActivityFirstlaunch.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // Created but not started here; Home's own start request is checked through
        // getNextStartedService.
        service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundService.class), service.onBind(next));
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        // Two seconds of looper time let binding and any delayed UI updates complete.
        idle();
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    DetailsAdapter.DetailsViewHolder openCard(Home home) {
        home.threatStatus.clickableArea.performClick();
        idle();
        assertTrue(home.detailsOpen);
        RecyclerView list = home.detailsList;
        // An exact 1080x1920 measure and layout make the list bind its first row, which is
        // returned as the card.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (DetailsAdapter.DetailsViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void homeShowsStoredStatus() {
        Home home = launch();
        assertEquals(BackgroundService.class.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
        assertEquals(service, home.service);
        assertEquals("1", home.threatStatus.numText.getText().toString());
        // With one threat stored, the threat tile is fully opaque and the safe tile is dimmed to
        // 0.2.
        assertEquals(1f, home.threatStatus.getAlpha(), 0.01f);
        assertEquals(0.2f, home.safeStatus.getAlpha(), 0.01f);
    }

    @Test
    public void ignoreHidesFindingAlsoAfterRestart() throws Exception {
        Home home = launch();
        DetailsAdapter.DetailsViewHolder card = openCard(home);
        assertEquals(SPY, card.packageText.getText().toString());
        card.negButton.performClick();
        // Confirming the dialog ignores the finding, which empties the details list.
        ShadowDialog.getLatestDialog().findViewById(R.id.mButtonPos).performClick();
        idle();
        assertEquals(0, home.detailsAdapter.getItemCount());

        restart();
        assertTrue(DeviceStatus.instance.threats.isEmpty());
        // addDetection returns false for the ignored match, so the same finding is not added back.
        assertFalse(DeviceStatus.instance.addDetection(spyMatch()));
        // The count text is accepted as either empty or 0 when nothing is shown.
        assertTrue(launch().threatStatus.numText.getText().toString().matches("0?"));
    }

    @Test
    public void uninstallGoesThroughSystemRequest() {
        Home home = launch();
        openCard(home).posButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.intent.getAction());
        assertEquals("package:" + SPY, request.intent.getDataString());
        // The package is removed before the result is delivered, so Home finds it gone when the
        // result arrives.
        shadowOf(app.getPackageManager()).removePackage(SPY);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(0, home.detailsAdapter.getItemCount());
        assertTrue(DeviceStatus.instance.threats.isEmpty());
    }

    @Test
    public void gearTileAndSwipeOpenTheirScreens() {
        Home home = launch();
        home.settingsButton.performClick();
        assertEquals(Settings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.securityLayout.performClick();
        assertEquals(ActivitySecurity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View swipe = home.findViewById(R.id.swipe);
        long t = SystemClock.uptimeMillis();
        // A leftward drag from x 900 to x 200 at y 800 over 40 ms; the down, move and up events
        // share the down time t.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 800, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 600, 800, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 800, 0));
        Intent swiped = shadowOf(home).getNextStartedActivity();
        assertNotNull(swiped);
        assertEquals(ActivitySecurity.class.getName(), swiped.getComponent().getClassName());
    }
}
