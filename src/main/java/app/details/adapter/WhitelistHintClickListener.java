package app.details.adapter;

import android.content.DialogInterface;

import app.threat.match.ThreatMatch;

/**
 * Listener for the whitelist hint dialog.
 * Stores that the hint was shown and hands the {@link ThreatMatch} to the adapter's whitelist action.
 */
public class WhitelistHintClickListener implements DialogInterface.OnClickListener {

    public final DetailsAdapter host;
    public final ThreatMatch item;
    public final int position;

    public WhitelistHintClickListener(DetailsAdapter host, ThreatMatch item, int position) {
        this.host = host;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button records the hint and whitelists. The flag
        // is written first, so it stays set even if whitelisting fails.
        host.prefs.putBoolean("hint_whitelist", true);
        DetailsAdapter.whitelistApp(host, item, position);
    }
}
