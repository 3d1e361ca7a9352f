/*
 * Collapses the installer search view and re-enables home-up when the view loses focus with an
 * empty query; losing focus with text still in it changes nothing.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityTrustedInstaller;

public class TrustedInstallerFocusListener implements View.OnFocusChangeListener {
    public final ActivityTrustedInstaller installer;

    public TrustedInstallerFocusListener(ActivityTrustedInstaller instance) {
        installer = instance;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && installer.searchView.getQuery().toString().isEmpty()) {
            installer.searchView.onActionViewCollapsed();
            ActivityTrustedInstaller.setHomeUpEnabled(installer, true);
        }
    }
}
