/*
 * When the search view loses focus with an empty query, it is collapsed and setActionBarToggles is
 * called with true; losing focus with text still typed leaves the search open.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAllowedApps;

public class AllowedAppsFocusListener implements View.OnFocusChangeListener {
    public final ActivityAllowedApps apps;

    public AllowedAppsFocusListener(ActivityAllowedApps instance) {
        apps = instance;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && apps.searchView.getQuery().toString().isEmpty()) {
            apps.searchView.onActionViewCollapsed();
            ActivityAllowedApps.setActionBarToggles(apps, true);
        }
    }
}
