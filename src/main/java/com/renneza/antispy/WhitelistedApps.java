/*
 * Lists the package keys of DeviceStatus.instance.filteredApps, sorted by app label, and lets the
 * user remove them. The activity keeps its own copy of the keys and hands it to SimpleAppAdapter
 * for display. When a package is removed, the adapter calls onItemRemoved. That method drops the
 * package from both the copy and DeviceStatus, then updates the empty-state view.
 */
package com.renneza.antispy;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.util.CommonUtils;
import com.renneza.security.lite.utility.adapter.SimpleAppAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WhitelistedApps extends BaseActivity implements SimpleAppAdapter.SimpleAppListener {
    public ArrayList<String> whitelistedPackages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);
        CommonUtils.setupToolbar(WhitelistedApps.this, getString(R.string.whitelist));

        // A separate list of the keys, so sorting here doesn't touch the map; removals go through
        // removeFilteredApp.
        this.whitelistedPackages = new ArrayList<>(DeviceStatus.instance.filteredApps.keySet());
        final PackageManager packageManager = getPackageManager();

        // An IllegalArgumentException from the sort, which it may throw when comparisons disagree,
        // is caught, and the list is used in whatever order it has.
        try {
            // Compares labels ignoring case. If either package can't be resolved, e.g. it was
            // uninstalled, both are compared by package name instead.
            Collections.sort(this.whitelistedPackages, new Comparator<String>() {
                @Override
                public int compare(String first, String second) {
                    int compared;
                    try {
                        ApplicationInfo firstApp = packageManager.getApplicationInfo(first, 0);
                        ApplicationInfo secondApp = packageManager.getApplicationInfo(second, 0);
                        compared = firstApp.loadLabel(packageManager).toString().compareToIgnoreCase(secondApp.loadLabel(packageManager).toString());
                    } catch (Exception e) {
                        compared = first.compareToIgnoreCase(second);
                    }
                    return compared;
                }
            });
        } catch (IllegalArgumentException e) {
        }

        RecyclerView appList = findViewById(R.id.mApps);
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        appList.setHasFixedSize(true);
        appList.setAdapter(new SimpleAppAdapter(this, whitelistedPackages, this));
        // The empty view shows only when no packages remain.
        findViewById(R.id.mEmpty).setVisibility(whitelistedPackages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemRemoved(String packageName) {
        // The local list and the DeviceStatus store are updated together, then the empty view is
        // checked again.
        whitelistedPackages.remove(packageName);
        DeviceStatus.instance.removeFilteredApp(packageName);
        findViewById(R.id.mEmpty).setVisibility(whitelistedPackages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
