/*
 * On click, calls setHomeUpEnabled with false for the stored activity; the close and focus
 * listeners make the opposite call, with true.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityTrustedInstaller;

public class TrustedInstallerFilterClickListener implements android.view.View.OnClickListener {
    public final ActivityTrustedInstaller installer;

    public TrustedInstallerFilterClickListener(ActivityTrustedInstaller instance) {
        installer = instance;
    }

    public void onClick(View v) {
        ActivityTrustedInstaller.setHomeUpEnabled(installer, false);
    }
}
