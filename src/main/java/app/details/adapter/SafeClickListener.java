/*
 * Opens the Play listing for the row's package, item.detail. It tries the market: scheme first,
 * falls back to the web address when no app handles that, and shows a toast when neither can open.
 */
package app.details.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.breach.ToastHelper;

import com.renneza.antispy.R;

/**
 * Opens the promoted app of a row in the Play Store app, else on the Play website.
 */
public class SafeClickListener implements View.OnClickListener {

    public final DetailsAdapter adapter;
    public final LogRow item;

    public SafeClickListener(DetailsAdapter adapter, LogRow item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        try {
            adapter.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.detail)));
        } catch (Exception e) {
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.detail));
                // NO_HISTORY keeps the browser page out of the back stack; NEW_TASK and
                // MULTIPLE_TASK open it as a separate task.
                browse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                adapter.context.startActivity(browse);
            } catch (Exception ignored) {
                ToastHelper.showToast(adapter.context, adapter.context.getString(R.string.no_browser));
            }
        }
    }
}
