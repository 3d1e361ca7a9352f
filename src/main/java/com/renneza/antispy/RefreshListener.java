/*
 * Hooks the swipe-to-refresh gesture to a fresh LoadTask and stores it in the activity's loadTask
 * field, so finish() can cancel it.
 */
package com.renneza.antispy;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final TrustedInstaller installer;

    public RefreshListener(TrustedInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onRefresh() {
        // Reloads the installer list
        (installer.loadTask = installer.new LoadTask()).execute();
    }
}
