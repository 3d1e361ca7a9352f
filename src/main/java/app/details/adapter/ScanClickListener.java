/*
 * Handles the Scan button on the never-scanned Setting card. It calls DetailsAdapter.ignoreOrScan
 * with ignore false, so the card is removed, settings close and a manual scan starts, using the
 * position read at click time.
 */
package app.details.adapter;

import android.view.View;

import app.threat.match.ThreatMatch;

public class ScanClickListener implements View.OnClickListener {

    public final DetailsAdapter adapter;
    public final ThreatMatch threat;
    public final DetailsAdapter.SettingViewHolder holder;

    public ScanClickListener(DetailsAdapter adapter, ThreatMatch threat, DetailsAdapter.SettingViewHolder holder) {
        this.adapter = adapter;
        this.threat = threat;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        DetailsAdapter.ignoreOrScan(adapter, threat.getPackageName(), holder.getAdapterPosition(), false);
    }
}
