/*
 * Collects an app's activity class names from a PackageInfo into a set and a bracketed summary
 * string that matchesActivity searches by substring.
 */
package app.threat.pkg;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.HashSet;

public class ActivityReport {
    public ActivityInfo[] activities;
    public HashSet<String> activityNames = new HashSet<>();
    public String summary;

    public ActivityReport(PackageInfo packageInfo) {
        activities = packageInfo.activities;

        if (activities != null) {
            for (ActivityInfo activity : activities) {
                activityNames.add(activity.name);
            }
        }

        if (!activityNames.isEmpty()) {
            // Set order is unspecified, e.g. "[a.Main, a.Settings]"; summary stays null when there
            // is no activity, so matchesActivity returns false.
            summary = Arrays.toString(activityNames.toArray());
        }
    }

    /**
     * Tests containment over the whole summary, so "Sett" matches a.Settings.
     */
    public boolean matchesActivity(String matchStr, boolean ignoreCase) {

        if (summary == null)
            return false;
        else if (ignoreCase)
            return summary.toLowerCase().contains(matchStr.toLowerCase());
        else
            return summary.contains(matchStr);
    }

    public int activityCount() {
        return activityNames.size();
    }

    public String getSummary() {
        return summary == null ? "" : summary;
    }
}
