/*
 * Exercises the trusted-installer screen. The @Before method installs two packages in the shadow
 * package manager: one that requests REQUEST_INSTALL_PACKAGES and one that requests nothing. open
 * builds the activity and waits until its adapter exists. shown reduces the adapter's items to
 * package names and skips rows without package info. The tests check which packages are listed,
 * that trusting one is saved once the screen pauses, and that searching and pull-to-refresh
 * behave.
 */
package com.renneza.antispy.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.renneza.antispy.testutil.SettingsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrustedInstallerTest {
    /**
     * Kept so a test can pause the same activity it opened.
     */
    private ActivityController<ActivityTrustedInstaller> controller;

    @Before
    public void installers() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.store";
        // Only this package asks to install packages; the tests expect it listed and the game
        // package left out.
        info.requestedPermissions = new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        PackageInfo plain = new PackageInfo();
        plain.packageName = "com.example.game";
        plain.applicationInfo = new ApplicationInfo();
        plain.applicationInfo.packageName = plain.packageName;
        shadowOf(app().getPackageManager()).installPackage(plain);
    }

    private ActivityTrustedInstaller open() throws InterruptedException {
        controller = Robolectric.buildActivity(ActivityTrustedInstaller.class).setup();
        ActivityTrustedInstaller screen = controller.get();
        // adapter stays null until the list has been built. The loop waits up to 3000 × 10 ms,
        // about 30 seconds, idling between tries. The idle after the loop runs work still posted
        // by the build.
        for (int i = 0; i < 3000 && screen.adapter == null; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        return screen;
    }

    static List<String> shown(ActivityTrustedInstaller screen) {
        List<String> rows = new ArrayList<>();
        // Items whose info is null are header rows, such as the untrusted title.
        for (ActivityTrustedInstaller.SourceListItem item : screen.adapter.shownItems) if (item.info != null) rows.add(item.info.packageName);
        return rows;
    }

    @Test
    public void installersAreListedAndTrustingOneIsSavedOnPause() throws Exception {
        ActivityTrustedInstaller screen = open();
        assertTrue(shown(screen).contains("com.example.store"));
        assertFalse(shown(screen).contains("com.example.game"));
        assertFalse(Settings.getWhitelistedInstallers(screen).contains("com.example.store"));

        RecyclerView list = screen.recyclerView;
        // measure(0, 0) passes unspecified specs, and the 4000-pixel-tall layout gives room for
        // every row to be created as a child.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.subtitle);
            // Rows are matched by the package name in their subtitle, and the switch in the
            // matching row is clicked.
            if (subtitle != null && "com.example.store".equals(subtitle.getText().toString()))
                list.getChildAt(i).findViewById(R.id.mSwitchInstaller).performClick();
        }
        idle();
        // Trust is checked only after pause; before the click, the package is not whitelisted.
        controller.pause();
        assertTrue(Settings.getWhitelistedInstallers(screen).contains("com.example.store"));
    }

    @Test
    public void searchAndPullToRefresh() throws Exception {
        ActivityTrustedInstaller screen = open();
        screen.searchView.setIconified(false);
        // Passing false for submit still filters as the text changes. "example.st" matches the
        // store package only.
        screen.searchView.setQuery("example.st", false);
        idle();
        // the "found" header and the one match
        assertEquals(2, screen.adapter.shownItems.size());
        assertEquals("com.example.store", shown(screen).get(0));

        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private mListener field and calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // A refresh replaces the adapter, so the loop waits until screen.adapter is no longer this
        // search-time instance.
        ActivityTrustedInstaller.InstallerAdapter searched = screen.adapter;
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.refreshLayout)).onRefresh();
        for (int i = 0; i < 3000 && screen.adapter == searched; i++) {
            Thread.sleep(10);
            idle();
        }
        // a refresh lists afresh, unfiltered, with its search collapsed
        assertTrue(screen.searchView.isIconified());
        assertEquals(screen.getString(R.string.untrusted), screen.adapter.shownItems.get(0).title);
        assertTrue(shown(screen).contains("com.example.store"));
    }
}
