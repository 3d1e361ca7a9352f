/*
 * Shares a plain-text recommendation with the app's store link through the system share picker.
 */
package core.app.ui;

import android.view.View;
import android.content.Intent;

import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Shares the app's store link. */
public class ShareClickListener implements View.OnClickListener {
    public final Settings settings;

    public ShareClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The share text is the localized body, a blank line, then the https store link built from
        // this app's package name.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, settings.getString(R.string.settings_support_share_body) + "\n\nhttps://play.google.com/store/apps/details?id=" + settings.getPackageName());
        // createChooser shows the picker with the localized title on each tap instead of going
        // straight to a default app.
        settings.startActivity(Intent.createChooser(sharingIntent, settings.getString(R.string.settings_support_share_via)));
    }
}
