/*
 * Builds the support screen, where onCreate wires seven rows to listener fields that each perform
 * one action on click. Restart asks for confirmation, then launches Home in a new task and ends
 * the process. The help row opens a language-specific FAQ page in a Custom Tab styled with the app
 * colors; if no app can handle that intent, it tries a plain browser intent and finally shows a
 * toast. The two social rows confirm through a dialog before opening a browser, share sends a
 * store link through the system chooser, and the legal and cloud rows open ActivityTerms with
 * different view extras.
 */
package com.renneza.antispy.activity.settings;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.activity.BaseActivity;
import app.breach.DialogBuilder;
import app.breach.ToastHelper;
import app.util.CommonUtils;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityTerms;
import com.renneza.antispy.activity.Home;

import java.util.Arrays;

public class SettingsSupport extends BaseActivity {
    public static final int ZERO_VALUE = 0;

    public final View.OnClickListener restartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final DialogBuilder dialog = new DialogBuilder(SettingsSupport.this);
            dialog.setTitleRes(R.string.close_restart_anti_spy);
            dialog.setMessageText(getString(R.string.restart_desc));
            dialog.setNegativeButtonRes(android.R.string.cancel, null);
            dialog.setPositiveButtonRes(R.string.restart, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Home is started before the process exits, so its launch request is already
                    // sent. FLAG_ACTIVITY_NEW_TASK lets it start on its own once this task is
                    // gone.
                    final Intent restartIntent = new Intent(SettingsSupport.this, Home.class);
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(restartIntent);

                    // finishAffinity closes this activity and those below it in the task. The exit
                    // call then ends the whole process with status 0.
                    finishAffinity();
                    Runtime.getRuntime().exit(ZERO_VALUE);
                }
            });
            dialog.show();
        }
    };

    /**
     * Only cleared in onDestroy, where passing a null token removes every pending callback and
     * message.
     */
    public final Handler handler = new Handler();

    public final View.OnClickListener mailListener = new View.OnClickListener() {

        // Returns the current locale language only for "en" or "de". Any other language, for
        // example "fr", falls back to "en", so the FAQ path always names one of those two.
        private String getLanguage() {
            String lang = localeHelper.language;

            if (Arrays.asList("en", "de").contains(lang)) {
                return lang;
            } else {
                return "en";
            }
        }

        @Override
        public void onClick(View v) {
            // Color.rgb rebuilds each color from its red, green and blue parts, which forces full
            // opacity (alpha 255) whatever alpha the resource had.
            int colorPrimary = ContextCompat.getColor(SettingsSupport.this, R.color.colorPrimary);

            colorPrimary = Color.rgb(Color.red(colorPrimary), Color.green(colorPrimary), Color.blue(colorPrimary));
            int colorPrimaryDark = ContextCompat.getColor(SettingsSupport.this, R.color.colorPrimaryDark);
            colorPrimaryDark = Color.rgb(Color.red(colorPrimaryDark), Color.green(colorPrimaryDark), Color.blue(colorPrimaryDark));

            // custom tab intent built by hand
            Intent tabIntent = new Intent(Intent.ACTION_VIEW);
            tabIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);

            // The toolbar and navigation-bar colors are stored under scheme key 2, the same value
            // given as the COLOR_SCHEME extra, so they apply to the scheme the tab is asked to
            // use.
            SparseArray<Bundle> colorSchemeParams = new SparseArray<>();
            Bundle darkColors = new Bundle();
            if (colorPrimary != 0)
                darkColors.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", colorPrimary);
            if (colorPrimaryDark != 0)
                darkColors.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", colorPrimaryDark);
            colorSchemeParams.put(2, darkColors);

            tabIntent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", 2);

            // The open animation is passed as start options at launch. The close animation travels
            // as an extra for when the tab is dismissed.
            Bundle animationBundle = ActivityOptions.makeCustomAnimation(SettingsSupport.this, R.anim.activity_transition_open_in, R.anim.activity_transition_open_out).toBundle();
            tabIntent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE", ActivityOptions.makeCustomAnimation(SettingsSupport.this, R.anim.activity_transition_close_in, R.anim.activity_transition_close_out).toBundle());

            tabIntent.removeExtra("android.support.customtabs.extra.SHARE_MENU_ITEM");
            try {
                // A Custom Tabs intent is recognized by the presence of the session extra, so a
                // null binder is put when none is set, marking it as a tab without a bound
                // session.
                if (!tabIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    Bundle sessionExtras = new Bundle();
                    sessionExtras.putBinder("android.support.customtabs.extra.SESSION", null);
                    tabIntent.putExtras(sessionExtras);
                }


                tabIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                tabIntent.putExtras(new Bundle());
                Bundle colorSchemeExtras = new Bundle();
                // The color bundles are attached as a sparse parcelable array keyed by scheme,
                // matching the key used when they were built.
                colorSchemeExtras.putSparseParcelableArray("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", colorSchemeParams);
                tabIntent.putExtras(colorSchemeExtras);
                tabIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

                // The page path contains the language from getLanguage, so only "en" or "de" pages
                // are requested.
                tabIntent.setData(Uri.parse(String.format("https://www.examplevendor.example/%s/faq", getLanguage())));
                startActivity(tabIntent, animationBundle);
            } catch (ActivityNotFoundException e) {
                // Runs when no app takes the Custom Tabs intent. The same page is retried as a
                // plain VIEW intent, and a toast appears only if that also fails.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://www.examplevendor.example/%s/faq", getLanguage()))));
                } catch (ActivityNotFoundException f) {
                    ToastHelper.showToast(SettingsSupport.this, getString(R.string.no_browser));
                }
            }
        }
    };

    public final View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog shows the destination first and opens it only on the positive button.
            // Cancel does nothing. A missing browser ends in a toast instead of a crash.
            final DialogBuilder dialog = new DialogBuilder(SettingsSupport.this);
            dialog.setTitleText(getString(R.string.settings_support_openFacebook));
            dialog.setMessageText(String.format(getString(R.string.settings_support_redirect), "facebook.com/examplevendor"));
            dialog.setNegativeButtonRes(android.R.string.cancel, null);
            dialog.setPositiveButtonRes(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplevendor")));
                    } catch (ActivityNotFoundException e) {
                        ToastHelper.showToast(SettingsSupport.this, getString(R.string.no_browser));
                    }
                }
            });
            dialog.show();
        }
    };

    public final View.OnClickListener twitterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same confirm-then-open flow as facebookListener, with a different title and
            // destination.
            final DialogBuilder dialog = new DialogBuilder(SettingsSupport.this);
            dialog.setTitleText(getString(R.string.settings_support_openTwitter));
            dialog.setMessageText(String.format(getString(R.string.settings_support_redirect), "twitter.com/examplevendor"));
            dialog.setNegativeButtonRes(android.R.string.cancel, null);
            dialog.setPositiveButtonRes(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/examplevendor")));
                    } catch (ActivityNotFoundException e) {
                        ToastHelper.showToast(SettingsSupport.this, getString(R.string.no_browser));
                    }
                }
            });
            dialog.show();
        }
    };

    public final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The store link is built from getPackageName, so it follows the running app's package
            // id.
            String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
            String shareBody = getString(R.string.settings_support_share_body) + "\n\n" + appLink;

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // createChooser always shows the system picker rather than using a default app for
            // ACTION_SEND.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.settings_support_share_via)));
        }
    };

    public final View.OnClickListener legalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Differs from cloudListener only in the "view" extra given to ActivityTerms: 0 here
            // and 1 there.
            startWithTransition(true, new Intent(SettingsSupport.this, ActivityTerms.class).putExtra("view", 0));
        }
    };

    public final View.OnClickListener cloudListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startWithTransition(true, new Intent(SettingsSupport.this, ActivityTerms.class).putExtra("view", 1));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_support);
        CommonUtils.setupToolbar(this, getString(R.string.settings_header_support));

        findViewById(R.id.stop).setOnClickListener(restartListener);
        findViewById(R.id.mail).setOnClickListener(mailListener);
        findViewById(R.id.facebook).setOnClickListener(facebookListener);
        findViewById(R.id.twitter).setOnClickListener(twitterListener);
        findViewById(R.id.share).setOnClickListener(shareListener);
        findViewById(R.id.legal).setOnClickListener(legalListener);
        findViewById(R.id.cloud).setOnClickListener(cloudListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears anything still queued on the handler, so no posted work runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home item closes this screen. Any other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
