/*
 * Handles the Update button on the outdated-cloud Setting card by starting a signature check
 * through CloudApi, with a HomeUpdateCallback for the Home listener. Home.active guards the check:
 * a press while it is true does nothing. Otherwise it is set to true and a checking toast is shown
 * before the request.
 */
package app.details.adapter;

import android.view.View;

import app.breach.ToastHelper;
import app.listeners.HomeUpdateCallback;
import app.signature.remote.CloudApi;
import app.threat.match.ThreatMatch;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.Home;

public class UpdateClickListener implements View.OnClickListener {

    public final DetailsAdapter adapter;
    public final ThreatMatch threat;

    public UpdateClickListener(DetailsAdapter adapter, ThreatMatch threat) {
        this.adapter = adapter;
        this.threat = threat;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            threat.getPackageName();
            Home home = (Home) adapter.listener;
            if (!home.active) {
                home.active = true;
                ToastHelper.showToast(home, home.getString(R.string.checking_signatures) + "...");
                CloudApi.checkSignatures(home, true, new HomeUpdateCallback(home));
            }
        }
    }
}
