/*
 * Orders ApplicationInfo entries by their loaded labels, ignoring case; the sort order argument is
 * not stored, so sorting always runs ascending by label.
 */
package app.listeners;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.renneza.antispy.activity.ActivityFilteredApps;

import java.util.Comparator;

public class AppLabelComparator implements Comparator {
    public final android.content.pm.PackageManager packageManager;

    public AppLabelComparator(ActivityFilteredApps.SortOrder sortOrder, android.content.pm.PackageManager packageManagerInstance) {
        packageManager = packageManagerInstance;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        ApplicationInfo lhsApp = (ApplicationInfo) lhs;
        ApplicationInfo rhsApp = (ApplicationInfo) rhs;
        // Both labels are loaded from the PackageManager again on every comparison rather than
        // cached.
        return lhsApp.loadLabel(packageManager).toString().compareToIgnoreCase(rhsApp.loadLabel(packageManager).toString());
    }
}
