/*
 * Opens a URL in an outside app when the confirm dialog's positive button is pressed. It does this
 * by sending a VIEW intent through the adapter's context, and if the launch throws it shows the
 * no_browser toast instead.
 */
package app.details.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.breach.ToastHelper;

import com.renneza.antispy.R;

public class BrowserOpenListener implements DialogInterface.OnClickListener {

    public final DetailsAdapter adapter;
    public final String url;

    public BrowserOpenListener(DetailsAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is set because the adapter's context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            adapter.context.startActivity(intent);
        } catch (Exception ignored) {
            ToastHelper.showToast(adapter.context, adapter.context.getString(R.string.no_browser));
        }
    }
}
