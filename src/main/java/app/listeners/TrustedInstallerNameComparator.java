/*
 * Orders installer source items alphabetically by their info label, ignoring case; the scan task
 * passed to the constructor is not kept.
 */
package app.listeners;

import com.renneza.antispy.activity.ActivityTrustedInstaller;

import java.util.Comparator;

public class TrustedInstallerNameComparator implements Comparator {
    public TrustedInstallerNameComparator(ActivityTrustedInstaller.InstallerScanTask task) {
    }

    public int compare(Object lhs, Object rhs) {
        // Arguments that are not SourceListItem throw ClassCastException.
        ActivityTrustedInstaller.SourceListItem leftItem = (ActivityTrustedInstaller.SourceListItem) lhs;
        ActivityTrustedInstaller.SourceListItem rightItem = (ActivityTrustedInstaller.SourceListItem) rhs;
        return leftItem.info.label.compareToIgnoreCase(rightItem.info.label);
    }
}
