/*
 * Chooses and applies the UI language. load(Context) uses the language stored under the "language"
 * preference. On first run it instead takes the system language if that appears in the
 * supported_lang array, or "en" otherwise, stores it, and applies it through load(Context,
 * String), which rewrites the locale in the app resources' configuration.
 */
package com.renneza.security.lite.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.renneza.security.lite.R;
import app.activity.Prefs;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Language {

    public final static String defaultLocale = "en";

    /**
     * If reading the preference throws, the system default locale is returned instead.
     */
    public static Locale getLocale(Context context) {
        try {
            return new Locale(new Prefs(context).getString("language", defaultLocale));
        } catch (Exception ignore) {
            return Locale.getDefault();
        }
    }

    public static void load(Context context) {
        Prefs tinyDB = new Prefs(context);

        String language = tinyDB.getString("language", null);

        if (language != null) {
            load(context, language);
        } else {
            language = Locale.getDefault().getLanguage();

            // For example, system language "de" is stored only if "de" is an entry of
            // supported_lang; otherwise "en" is stored, so the preference is set after the first
            // call.
            List<String> languages = Arrays.asList(context.getResources().getStringArray(R.array.supported_lang));
            if (languages.contains(language)) {
                tinyDB.putString("language", language);
            } else {
                language = defaultLocale;
                tinyDB.putString("language", language);
            }

            load(context, language);
        }
    }

    public static void load(Context context, String language) {
        Locale myLocale = new Locale(language);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // setLocale and createConfigurationContext do not exist on old API levels, so a
        // NoSuchMethodError is ignored there; the deprecated locale field set above still carries
        // the language.
        try {
            conf.setLocale(myLocale);
        } catch (java.lang.NoSuchMethodError ignore) {
        }
        res.updateConfiguration(conf, dm);

        Context ctx = context.getApplicationContext();
        try {
            ctx.createConfigurationContext(conf);
        } catch (java.lang.NoSuchMethodError ignore) {
        }
    }

}
