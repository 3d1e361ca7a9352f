/*
 * Backs a list of languages where each row shows a locale's name written in that same language,
 * capitalised, next to a flag image. Items pair a Locale with a drawable resource id, and the
 * array passed in is held as given.
 */
package com.renneza.security.lite.utility.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.renneza.security.lite.R;
import app.util.CommonUtils;

import java.util.Locale;

public class LanguageListAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    private Item[] mLanguageItem;

    public LanguageListAdapter(Context context, Item[] languageItem) {
        this.context = context;
        this.mLanguageItem = languageItem;
    }

    @Override
    public int getCount() {
        return mLanguageItem.length;
    }

    @Override
    public Item getItem(int position) {
        return mLanguageItem[position];
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so callers must identify rows by position or through getItem.
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // convertView is reused when one is passed in, but both child views are looked up again on
        // every call.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_settings_language, null);

        TextView mTitle = convertView.findViewById(R.id.mTitle);
        AppCompatImageView mFlag = convertView.findViewById(R.id.mFlag);

        // getDisplayName with the locale itself names the language in its own tongue, so
        // Locale.GERMAN gives "Deutsch". Capitalising turns lower-case names such as "français"
        // into "Français".
        mTitle.setText(CommonUtils.capitalize(mLanguageItem[position].getLocale().getDisplayName(mLanguageItem[position].getLocale())));
        mFlag.setImageResource(mLanguageItem[position].getFlag());
        return convertView;
    }

    public static class Item {
        private Locale locale;
        private int flag;

        public Item(Locale locale, int flag) {
            this.locale = locale;
            this.flag = flag;
        }

        public Locale getLocale() {
            return locale;
        }

        public int getFlag() {
            return flag;
        }
    }
}
