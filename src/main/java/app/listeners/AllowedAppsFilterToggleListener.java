/*
 * Toggles one app category in the adapter's filter set when its filter view is clicked. When the
 * set really changes, the adapter's current query is re-run through a new AppsFilter. The view's
 * background is swapped between on and off, and the System and NonSystem choices are recorded in
 * allowedAppsPrefs.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAllowedApps;

public class AllowedAppsFilterToggleListener implements android.view.View.OnClickListener {
    public final ActivityAllowedApps apps;
    public final ActivityAllowedApps.AppCategory filter;
    public final View view;

    public AllowedAppsFilterToggleListener(ActivityAllowedApps instance, ActivityAllowedApps.AppCategory filterCategory, View viewInstance) {
        apps = instance;
        filter = filterCategory;
        view = viewInstance;
    }

    public void onClick(View v) {
        // Clicks before the adapter exists are ignored, so background and prefs stay untouched.
        if (apps.adapter == null) {
            return;
        }
        ActivityAllowedApps.AppsAdapter adapter = apps.adapter;
        // A category already in the set is switched off here; an absent one falls through to be
        // switched on below.
        if (adapter.filters.contains(filter)) {
            adapter = apps.adapter;
            // remove returns true only if the set changed, so the list is refiltered once per real
            // change.
            if (adapter.filters.remove(filter)) {
                new ActivityAllowedApps.AppsAdapter.AppsFilter(adapter).filter(adapter.query);
            }
            view.setBackgroundResource(R.drawable.view_filter_off);
            // Only NonSystem and System are written to allowedAppsPrefs; any other category changes just the
            // set and the background.
            if (filter == ActivityAllowedApps.AppCategory.NonSystem) {
                apps.allowedAppsPrefs.putBoolean("allowed_apps_show_non_system", false);
            }
            if (filter == ActivityAllowedApps.AppCategory.System) {
                apps.allowedAppsPrefs.putBoolean("allowed_apps_show_system", false);
                return;
            }
            return;
        }
        adapter = apps.adapter;
        // This guard keeps duplicates out of filters, but the view and prefs are set to on either
        // way.
        if (!adapter.filters.contains(filter)) {
            adapter.filters.add(filter);
            new ActivityAllowedApps.AppsAdapter.AppsFilter(adapter).filter(adapter.query);
        }
        view.setBackgroundResource(R.drawable.view_filter_on);
        if (filter == ActivityAllowedApps.AppCategory.NonSystem) {
            apps.allowedAppsPrefs.putBoolean("allowed_apps_show_non_system", true);
        }
        if (filter == ActivityAllowedApps.AppCategory.System) {
            apps.allowedAppsPrefs.putBoolean("allowed_apps_show_system", true);
        }
    }
}
