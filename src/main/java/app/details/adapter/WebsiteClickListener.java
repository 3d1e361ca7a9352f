/*
 * Asks before leaving the app. It shows a dialog whose message names the Safe row's link, taken
 * from its extra field, and whose Yes button passes the full URL to BrowserOpenListener.
 */
package app.details.adapter;

import android.view.View;

import app.breach.DialogBuilder;

import com.renneza.antispy.R;

public class WebsiteClickListener implements View.OnClickListener {

    public final DetailsAdapter adapter;
    public final LogRow item;

    public WebsiteClickListener(DetailsAdapter adapter, LogRow item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        String url = item.extra;
        DialogBuilder builder = new DialogBuilder(adapter.context);
        builder.setTitleText("Examplesoft");
        builder.setMessageText(String.format(adapter.context.getString(R.string.settings_support_redirect), url.replace("https://www.", "")));
        builder.setNegativeButtonRes(android.R.string.cancel, null);
        builder.setPositiveButtonRes(android.R.string.yes, new BrowserOpenListener(adapter, url));
        builder.show();
    }
}
