/*
 * Keeps installer.searchQuery in step with the search view and refilters the adapter through a new
 * InstallerFilter. Typing always refilters, and submitting refilters only when the text differs,
 * then drops focus.
 */
package app.listeners;

import androidx.appcompat.widget.SearchView;

import com.renneza.antispy.activity.ActivityTrustedInstaller;
import com.renneza.antispy.activity.InstallerFilter;

public class TrustedInstallerQueryListener implements SearchView.OnQueryTextListener {
    public final ActivityTrustedInstaller installer;

    public TrustedInstallerQueryListener(ActivityTrustedInstaller instance) {
        installer = instance;
    }

    public boolean onQueryTextSubmit(String newText) {
        // Submitting the same text as the last change, such as pressing Enter after typing, skips
        // a second filter pass.
        if (!installer.searchQuery.equals(newText)) {
            installer.searchQuery = newText;
            new InstallerFilter(installer.adapter).filter(newText);
        }
        installer.searchView.clearFocus();
        return true;
    }

    public boolean onQueryTextChange(String newText) {
        installer.searchQuery = newText;
        new InstallerFilter(installer.adapter).filter(newText);
        return true;
    }
}
