package app.details.adapter;

import android.content.DialogInterface;

import app.threat.match.ThreatMatch;

/**
 * Listener for the monitor hint dialog.
 * Stores that the hint was shown and hands the {@link ThreatMatch} to the adapter's monitor action.
 */
public class MonitorHintClickListener implements DialogInterface.OnClickListener {

    public final DetailsAdapter host;
    public final ThreatMatch item;
    public final int position;

    public MonitorHintClickListener(DetailsAdapter host, ThreatMatch item, int position) {
        this.host = host;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button records the hint and monitors. The flag is
        // written first, so it stays set even if monitoring fails.
        host.prefs.putBoolean("hint_monitor", true);
        DetailsAdapter.monitorApp(host, item, position);
    }
}
