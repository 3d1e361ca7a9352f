/*
 * Sends the user from the settings screen to an external web page in a viewer app.
 */
package core.app.ui;

import android.view.View;
import android.content.Intent;
import android.net.Uri;

import app.breach.ToastHelper;
import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Opens the vendor's Facebook page (the same page as the support screen's). */
public class FacebookClickListener implements View.OnClickListener {
    public final Settings settings;

    public FacebookClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Any exception from startActivity, for example when no app can handle the view intent,
        // becomes the generic error toast instead of a crash.
        try {
            settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplevendor")));
        } catch (Exception e) {
            ToastHelper.showToast(settings, settings.getString(R.string.error_occurred));
        }
    }
}
