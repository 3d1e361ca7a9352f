/*
 * Shows a confirmation dialog for buying a licence key. If the user agrees, it opens the web shop
 * in a browser in the app's language when the shop offers that language.
 */
package app.settings.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsInApp;

import app.breach.DialogBuilder;
import app.breach.ToastHelper;

public class BuyLicenseClick implements View.OnClickListener {

    public final SettingsInApp app;

    public BuyLicenseClick(SettingsInApp a) {
        this.app = a;
    }


    @Override
    public void onClick(View v) {
        final DialogBuilder dialog = new DialogBuilder(app);
        dialog.setTitleText(app.getString(R.string.buy_license_key));
        dialog.setMessageText(String.format(app.getString(R.string.settings_support_redirect), "shop.example/shop"));
        dialog.setNegativeButtonRes(android.R.string.cancel, null);
        dialog.setPositiveButtonRes(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // [Shop is available in en, de and es only]
                    String language = app.localeHelper.language;
                    // Any language other than en, de or es falls back to en, so fr gives en and de
                    // stays de.
                    String shopLanguage = !language.equals("en") && !language.equals("de") && !language.equals("es") ? "en" : language;
                    // The en segment of the shop address is replaced with the chosen language, so
                    // en leaves the address unchanged.
                    app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/en/shop".replace("en", shopLanguage))));
                } catch (Exception e) {
                    ToastHelper.showToast(app, app.getString(R.string.no_browser));
                }
            }
        });
        dialog.show();
    }

}
