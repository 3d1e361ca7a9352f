/*
 * Reads and applies the app language kept under the "language" key in default SharedPreferences.
 * getSavedLanguage falls back to "en" when nothing is stored. On first run applyLanguage picks the
 * device language if it appears in the supported_lang array, otherwise "en", and saves that
 * choice. It then pushes the chosen Locale into the context's Resources configuration so later
 * resource lookups use it.
 */
package app.util.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.renneza.antispy.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class LocaleHelper {
    public String language = "en";
    public Context context;
    public LocaleListener listener;

    public LocaleHelper(Context context, LocaleListener listener) {
        this.context = context;
        this.listener = listener;
        // Copies the saved language once; later changes to the preference do not update this
        // field.
        language = getSavedLanguage(context);
    }

    public static String getSavedLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "en");
    }

    public static Locale getLocale(Context context) {
        try {
            // Any exception while building the Locale falls back to the device default instead of
            // failing the caller.
            return new Locale(getSavedLanguage(context));
        } catch (Exception ignore) {
            return Locale.getDefault();
        }
    }

    public static void applyLanguage(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString("language", null);
        // null only when the key has never been written, so device detection and saving happen
        // once and later calls reuse the stored value.
        if (language == null) {
            String lang = Locale.getDefault().getLanguage();
            List<String> supportedLanguages = Arrays.asList(context.getResources().getStringArray(R.array.supported_lang));
            if (supportedLanguages.contains(lang)) {
                language = lang;
                preferences.edit().putString("language", language).apply();
            } else {
                language = "en";
                preferences.edit().putString("language", language).apply();
            }
        }

        Locale myLocale = new Locale(language);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Sets both the older public field and setLocale; the NoSuchMethodError catch lets the
        // call continue on platforms that lack setLocale.
        conf.locale = myLocale;
        try {
            conf.setLocale(myLocale);
        } catch (NoSuchMethodError ignore) {
        }
        res.updateConfiguration(conf, dm);
        try {
            context.getApplicationContext().createConfigurationContext(conf);
        } catch (NoSuchMethodError ignore) {
        }
    }

    // Declares no methods; instances only keep a reference to it.
    public interface LocaleListener {
    }
}
