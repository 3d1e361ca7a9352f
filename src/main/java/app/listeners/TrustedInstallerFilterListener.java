/*
 * When the search view closes, re-enables home-up through setHomeUpEnabled with true; returning
 * false leaves the SearchView's default close behaviour in place.
 */
package app.listeners;

import androidx.appcompat.widget.SearchView;

import com.renneza.antispy.activity.ActivityTrustedInstaller;

public class TrustedInstallerFilterListener implements SearchView.OnCloseListener {
    public final ActivityTrustedInstaller installer;

    public TrustedInstallerFilterListener(ActivityTrustedInstaller instance) {
        installer = instance;
    }

    public boolean onClose() {
        ActivityTrustedInstaller.setHomeUpEnabled(installer, true);
        return false;
    }
}
