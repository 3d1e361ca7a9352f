/*
 * Opens this app's store listing, first through the market: scheme and otherwise on the web.
 */
package core.app.ui;

import android.view.View;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renneza.antispy.Settings;

/** Opens the app's store page for a rating. */
public class RateClickListener implements View.OnClickListener {
    public final Settings settings;

    public RateClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // The market: link needs an installed store app. Without one, ActivityNotFoundException
        // leads to the https listing for the same package name.
        try {
            settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName())));
        } catch (ActivityNotFoundException e) {
            settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + settings.getPackageName())));
        }
    }
}
