/*
 * Displays a bundled HTML legal page from the app's assets, chosen by the integer intent extra
 * "view": 0 for the legal notice and 1 for the cloud policy, both in their en version. The page is
 * rendered in a WebView created at runtime and added to the layout's main container.
 */
package com.renneza.antispy.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.activity.BaseActivity;
import app.util.CommonUtils;

import com.renneza.antispy.R;

public class ActivityTerms extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        int view = getIntent().getIntExtra("view", 0);

        // A missing extra defaults to 0; any value other than 0 or 1 loads no page and leaves the
        // toolbar unset.
        if (view == 0) {
            loadPage(String.format("legal_notice_%s.html", "en"));
            CommonUtils.setupToolbar(this, getString(R.string.privacy_policy));
        } else if (view == 1) {
            loadPage(String.format("cloud_policy_%s.html", "en"));
            CommonUtils.setupToolbar(this, getString(R.string.data_policy_new));
        }
    }

    public final void loadPage(String page) {
        try {
            Configuration configuration = new Configuration();
            // The WebView gets a context built from an empty Configuration, and long presses are
            // consumed so they start no selection; any exception in this block is swallowed,
            // leaving the container without a page.
            WebView wv = new WebView(createConfigurationContext(configuration));
            wv.setBackgroundColor(Color.TRANSPARENT);
            wv.loadUrl("file:///android_asset/" + page);
            wv.setLongClickable(false);
            wv.setHapticFeedbackEnabled(false);
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            ((LinearLayout) findViewById(R.id.main)).addView(wv);
        } catch (Exception e) {
            /* Ignored */
        }
    }
}
