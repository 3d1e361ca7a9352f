/*
 * Shows the user's whitelisted apps, read from the stored "whitelisted_apps" string list, in a
 * RecyclerView sorted by app label. The activity passes itself to SimpleAppAdapter as the
 * listener, so a removal in a row comes back through onItemRemoved. That method drops the package
 * from this list and from the app-wide filter in DeviceStatus, then shows or hides the empty-state
 * view.
 */
package com.renneza.security.lite;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import com.renneza.security.lite.utility.adapter.SimpleAppAdapter;
import com.renneza.antispy.DeviceStatus;

import app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WhitelistedApps extends BaseActivity implements SimpleAppAdapter.SimpleAppListener {

    private ArrayList<String> whitelistedApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist);

        CommonUtils.setupToolbar(this, getString(R.string.whitelist));

        whitelistedApps = prefs.getStringList("whitelisted_apps");
        final PackageManager packageManager = getPackageManager();

        try {
            // Sorts by visible app label, ignoring case; if either package cannot be looked up,
            // for example because it was uninstalled, that pair is compared by package name
            // instead.
            Collections.sort(whitelistedApps, new Comparator<String>() {
                public int compare(String a, String b) {
                    try {
                        ApplicationInfo aInfo = packageManager.getApplicationInfo(a, 0);
                        ApplicationInfo bInfo = packageManager.getApplicationInfo(b, 0);
                        return aInfo.loadLabel(packageManager).toString().compareToIgnoreCase(bInfo.loadLabel(packageManager).toString());
                    } catch (Exception e) {
                        return a.compareToIgnoreCase(b);
                    }
                }
            });
        } catch (IllegalArgumentException ignore) {
        }

        RecyclerView mApps = findViewById(R.id.mApps);
        mApps.setLayoutManager(new LinearLayoutManager(this));
        mApps.setHasFixedSize(true);
        mApps.setAdapter(new SimpleAppAdapter(this, whitelistedApps, this));
        // The empty-state view is visible only when no package is whitelisted; onItemRemoved
        // repeats this check after each removal.
        findViewById(R.id.mEmpty).setVisibility(whitelistedApps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemRemoved(String pkgName) {
        whitelistedApps.remove(pkgName);
        getApp().removeFilteredApp(pkgName);

        findViewById(R.id.mEmpty).setVisibility(whitelistedApps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected DeviceStatus getApp() {
        return DeviceStatus.instance;
    }
}
