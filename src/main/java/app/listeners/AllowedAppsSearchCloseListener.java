/*
 * When the search view closes, calls setActionBarToggles with true; returning false lets the
 * SearchView run its default close handling.
 */
package app.listeners;

import androidx.appcompat.widget.SearchView;

import com.renneza.antispy.activity.ActivityAllowedApps;

public class AllowedAppsSearchCloseListener implements SearchView.OnCloseListener {
    public final ActivityAllowedApps apps;

    public AllowedAppsSearchCloseListener(ActivityAllowedApps instance) {
        apps = instance;
    }

    public boolean onClose() {
        ActivityAllowedApps.setActionBarToggles(apps, true);
        return false;
    }
}
