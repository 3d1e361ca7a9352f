/*
 * Feeds search text into the adapter's filter. Every change refilters, while a submit refilters
 * only for a new query and then clears focus from the search view.
 */
package app.listeners;

import androidx.appcompat.widget.SearchView;

import com.renneza.antispy.activity.ActivityAllowedApps;

public class AllowedAppsQueryListener implements SearchView.OnQueryTextListener {
    public final ActivityAllowedApps apps;

    public AllowedAppsQueryListener(ActivityAllowedApps instance) {
        apps = instance;
    }

    public boolean onQueryTextSubmit(String query) {
        // Refiltering is skipped when the submitted text equals adapter.query or no adapter exists
        // yet.
        if (apps.adapter != null && !apps.adapter.query.equals(query)) {
            new ActivityAllowedApps.AppsAdapter.AppsFilter(apps.adapter).filter(query);
        }
        apps.searchView.clearFocus();
        return true;
    }

    public boolean onQueryTextChange(String query) {
        if (apps.adapter != null) {
            new ActivityAllowedApps.AppsAdapter.AppsFilter(apps.adapter).filter(query);
        }
        return true;
    }
}
