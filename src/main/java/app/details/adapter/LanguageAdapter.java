/*
 * Backs a list of languages to choose from. Each row shows a flag drawable and the locale's name
 * written in that same locale, so German appears as Deutsch whatever the current language is. Rows
 * reuse convertView when the list supplies one.
 */
package app.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.CommonUtils;

import com.renneza.antispy.R;

import java.util.Locale;

public class LanguageAdapter extends BaseAdapter implements ListAdapter {
    public Context context;
    public Language[] languages;

    public LanguageAdapter(Context context, Language[] languages) {
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.length;
    }

    @Override
    public Object getItem(int pos) {
        return languages[pos];
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so callers must use the position, not the id, to find the chosen
        // language.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_settings_language, null);
        }

        TextView title = convertView.findViewById(R.id.mTitle);
        AppCompatImageView icon = convertView.findViewById(R.id.mFlag);

        // A locale's name in its own language can start with a lowercase letter, as français does,
        // before CommonUtils.capitalize is applied.
        title.setText(CommonUtils.capitalize(languages[position].locale.getDisplayName(languages[position].locale)));
        icon.setImageResource(languages[position].flag);

        return convertView;
    }

    public static class Language {

        public Locale locale;

        /**
         * Drawable resource id for the row's icon.
         */
        public int flag;

        public Language(Locale locale, int flag) {
            this.locale = locale;
            this.flag = flag;
        }
    }
}
