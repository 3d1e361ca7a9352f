/*
 * Click handler for a trusted-installer row: it keeps the adapter, the app entry and the row
 * holder given at construction and, on click, passes all three to the adapter's static
 * toggleTrusted. InstallerActionClickListener does exactly the same, calling the same method with
 * the same arguments.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityTrustedInstaller;

public class InstallerOptionClickListener implements View.OnClickListener {

    public final ActivityTrustedInstaller.InstallerAdapter owner;

    public final ActivityTrustedInstaller.TrustedAppInfo entry;

    public final ActivityTrustedInstaller.InstallerAdapter.RowHolder child;

    public InstallerOptionClickListener(ActivityTrustedInstaller.InstallerAdapter owner, ActivityTrustedInstaller.TrustedAppInfo entry, ActivityTrustedInstaller.InstallerAdapter.RowHolder child) {
        this.owner = owner;
        this.entry = entry;
        this.child = child;
    }

    @Override
    public void onClick(View view) {
        ActivityTrustedInstaller.InstallerAdapter.toggleTrusted(owner, entry, child);
    }
}
