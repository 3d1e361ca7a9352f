/*
 * Raw comparator that orders SourceListItem objects alphabetically by info.label, ignoring case;
 * the constructor's scan-task argument is not kept.
 */
package app.listeners;

import com.renneza.antispy.activity.ActivityTrustedInstaller;

import java.util.Comparator;

public class NameComparator implements Comparator {

    public NameComparator(ActivityTrustedInstaller.InstallerScanTask task) {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments must be SourceListItem objects with non-null labels, or the cast or the
        // comparison throws.
        return ((ActivityTrustedInstaller.SourceListItem) lhs).info.label.compareToIgnoreCase(((ActivityTrustedInstaller.SourceListItem) rhs).info.label);
    }
}
