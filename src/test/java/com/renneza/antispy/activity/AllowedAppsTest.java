/*
 * Tests the allowed-apps screen: lock toggles saved to the screen_protector_allowed_apps set, the
 * usage-access requirement, and the system-app filter with search. Setup installs one user app and
 * one system app and clears any allowed set cached on DeviceStatus. open builds the screen and
 * polls until its adapter exists, idling the main looper on each try. tapLock lays out the list,
 * finds the row whose subtitle is the package and taps its lock. Tests pause the controller before
 * reading the stored set.
 */
package com.renneza.antispy.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.renneza.antispy.testutil.SettingsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllowedAppsTest {
    private ActivityController<ActivityAllowedApps> controller;

    static void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A system app gets install time 0 and FLAG_SYSTEM, a user app gets the current time and
        // no flags, so both markers agree on which kind it is.
        info.firstInstallTime = system ? 0 : System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Before
    public void apps() {
        install("com.example.chat", false);
        install("com.example.systemtool", true);
        // Clears the cached set so one held from an earlier test does not carry over into this
        // one.
        if (DeviceStatus.instance != null) DeviceStatus.instance.allowedApps = null;
    }

    static void usageAccess(int mode) {
        // Sets the usage-stats app op for this app's own uid and package; the lock tap's outcome
        // depends on this mode.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    private ActivityAllowedApps open() throws InterruptedException {
        controller = Robolectric.buildActivity(ActivityAllowedApps.class).setup();
        ActivityAllowedApps apps = controller.get();
        // Up to 3000 polls of 10 ms, about 30 seconds, each idling the main looper so the loaded
        // list can be delivered.
        for (int i = 0; i < 3000 && apps.adapter == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // One more idle after the adapter appears, so pending list updates are applied.
        idle();
        return apps;
    }

    /** Package names of the rows shown, in order. */
    static List<String> shown(ActivityAllowedApps apps) {
        List<String> rows = new ArrayList<>();
        // Items whose app is null are skipped, so only package rows are returned.
        for (ActivityAllowedApps.ListItem item : apps.adapter.shownItems) if (item.app != null) rows.add(item.app.packageName);
        return rows;
    }

    static void tapLock(ActivityAllowedApps apps, String pkg) {
        RecyclerView list = apps.recyclerView;
        list.measure(0, 0);
        // A 480x4000 layout makes the list bind rows; without it there are no child views to
        // search.
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.subtitle);
            if (subtitle != null && pkg.equals(subtitle.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.lock).performClick();
                idle();
                return;
            }
        }
        // Fails the test when no bound row shows the package.
        throw new AssertionError(pkg + " not listed");
    }

    @Test
    public void lockTogglesChangeTheStoredSet() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        ActivityAllowedApps apps = open();
        assertTrue(shown(apps).contains("com.example.chat"));
        // System apps are hidden until the filter turns them on.
        assertFalse(shown(apps).contains("com.example.systemtool"));

        tapLock(apps, "com.example.chat");
        // The set is read after pausing the screen; resume comes before the next tap so the screen
        // is active again.
        controller.pause();
        assertTrue(prefs().getStringSet("screen_protector_allowed_apps").contains("com.example.chat"));

        controller.resume();
        tapLock(apps, "com.example.chat");
        controller.pause();
        assertFalse(prefs().getStringSet("screen_protector_allowed_apps").contains("com.example.chat"));
    }

    @Test
    public void withoutUsageAccessNothingChangesAndThePermissionIsAskedFor() throws Exception {
        // MODE_DEFAULT leaves usage access ungranted, so the tap must ask for the permission
        // instead of changing the set.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        ActivityAllowedApps apps = open();
        tapLock(apps, "com.example.chat");
        assertNotNull(ShadowDialog.getLatestDialog());
        controller.pause();
        assertFalse(prefs().getStringSet("screen_protector_allowed_apps").contains("com.example.chat"));
    }

    @Test
    public void filterPanelShowsSystemAppsAndSearchNarrowsTheList() throws Exception {
        ActivityAllowedApps apps = open();
        shadowOf(apps).clickMenuItem(R.id.action_filter);
        click(apps, R.id.system);
        // The system filter choice is stored under allowed_apps_show_system.
        assertTrue(prefs().getBoolean("allowed_apps_show_system", false));
        assertTrue(shown(apps).contains("com.example.systemtool"));

        // The query is typed without submitting, and after idling the list must narrow to the
        // single system app.
        apps.searchView.setQuery("systemt", false);
        idle();
        assertEquals(1, shown(apps).size());
        assertEquals("com.example.systemtool", shown(apps).get(0));
    }
}
