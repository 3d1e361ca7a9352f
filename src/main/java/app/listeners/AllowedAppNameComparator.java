/*
 * Sorts allowed-app list items alphabetically by app label, ignoring case; the load task passed to
 * the constructor is not kept.
 */
package app.listeners;

import com.renneza.antispy.activity.ActivityAllowedApps;

import java.util.Comparator;

public class AllowedAppNameComparator implements Comparator {
    public AllowedAppNameComparator(ActivityAllowedApps.LoadAppsTask task) { }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Arguments that are not ListItem throw ClassCastException.
        ActivityAllowedApps.ListItem lhsList = (ActivityAllowedApps.ListItem) lhs;
        ActivityAllowedApps.ListItem rhsList = (ActivityAllowedApps.ListItem) rhs;
        return lhsList.app.label.compareToIgnoreCase(rhsList.app.label);
    }
}
