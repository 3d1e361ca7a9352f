/*
 * Handles the Ignore button on the never-scanned Setting card. It reads the holder's position at
 * click time and calls DetailsAdapter.ignoreOrScan with ignore set, which removes the card and
 * clears the package's warning.
 */
package app.details.adapter;

import android.view.View;

import app.threat.match.ThreatMatch;

public class IgnoreClickListener implements View.OnClickListener {
    public final DetailsAdapter adapter;
    public final ThreatMatch threat;
    public final DetailsAdapter.SettingViewHolder holder;

    public IgnoreClickListener(DetailsAdapter adapter, ThreatMatch threat, DetailsAdapter.SettingViewHolder holder) {
        this.adapter = adapter;
        this.threat = threat;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        DetailsAdapter.ignoreOrScan(adapter, threat.getPackageName(), holder.getAdapterPosition(), true);
    }
}
