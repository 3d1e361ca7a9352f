package app.listeners;

import com.renneza.antispy.activity.ActivityTrustedInstaller;

import java.util.Comparator;

/**
 * Orders SourceListItem entries by label, ignoring case; any other element type throws
 * ClassCastException.
 */
public class NameComparator implements Comparator {

    public NameComparator(ActivityTrustedInstaller.InstallerScanTask task) {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return ((ActivityTrustedInstaller.SourceListItem) obj).info.label.compareToIgnoreCase(((ActivityTrustedInstaller.SourceListItem) obj2).info.label);
    }
}
