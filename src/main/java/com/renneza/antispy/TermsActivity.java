/*
 * Shows a bundled HTML page from the app assets in a WebView. The "view" intent extra picks the
 * page, and the stored "language" preference picks its translation.
 */
package com.renneza.antispy;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import app.activity.BaseActivity;
import app.util.CommonUtils;

public class TermsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        // Only en, de and es have asset pages; any other stored language falls back to en, e.g.
        // "fr" loads legal_notice_en.html.
        String language = prefs.preferences.getString("language", "en");
        if (!language.equals("en")) {
            if (!language.equals("de")) {
                if (!language.equals("es")) {
                    language = "en";
                }
            }
        }
        // 0, also the default when the extra is missing, shows the privacy page and 1 the data
        // policy; any other value leaves file empty and sets no toolbar title.
        int view = getIntent().getIntExtra("view", 0);
        String file = "";

        switch (view) {
            case 0:
                file = "legal_notice_" + language + ".html";
                CommonUtils.setupToolbar(this, getString(R.string.privacy_policy));
                break;
            case 1:
                file = "cloud_policy_" + language + ".html";
                CommonUtils.setupToolbar(this, getString(R.string.data_policy));
                break;
        }
        // Any exception while finding or loading the WebView is swallowed, leaving the page blank.
        try {
            WebView webview = findViewById(R.id.webview);
            webview.loadUrl("file:///android_asset/" + file);
            webview.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
