/*
 * Reads and writes typed values in the app's default SharedPreferences. Every instance opens the
 * same shared store, so values written through one Prefs are seen by every other instance and by
 * code that uses preferences directly. Writes use apply, which updates memory at once and saves to
 * disk in the background. A collection becomes one string: its elements are joined with SEPARATOR,
 * and objects are first turned into JSON by Gson, so an object list is JSON strings joined by the
 * separator.
 */
package app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper over the default SharedPreferences (the same store that other code reads directly).
 * Lists and sets are one string joined with "‚‗‚"; objects are stored as Gson JSON.
 */
public class Prefs {
    /**
     * Three characters unlikely in ordinary text. An element that contains them splits into
     * several elements on read.
     */
    public static final String SEPARATOR = "\u201a\u2017\u201a";

    public final SharedPreferences preferences;
    public final Gson gson = new Gson();

    public Prefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defValue) { return preferences.getString(key, defValue); }
    public boolean getBoolean(String key, boolean defValue) { return preferences.getBoolean(key, defValue); }
    public int getInt(String key, int defValue) { return preferences.getInt(key, defValue); }
    public long getLong(String key, long defValue) { return preferences.getLong(key, defValue); }

    public void putString(String key, String value) { preferences.edit().putString(key, value).apply(); }
    public void putBoolean(String key, boolean value) { preferences.edit().putBoolean(key, value).apply(); }
    public void putInt(String key, int value) { preferences.edit().putInt(key, value).apply(); }
    public void putLong(String key, long value) { preferences.edit().putLong(key, value).apply(); }
    public void remove(String key) { preferences.edit().remove(key).apply(); }

    /**
     * Aliases of the plain setters.
     */
    public void putString2(String key, String value) { putString(key, value); }
    public void putBoolean2(String key, boolean value) { putBoolean(key, value); }
    public void setBoolean(String key, boolean value) { putBoolean(key, value); }

    /** An absent key gives an empty list. */
    public ArrayList<String> getStringList(String key) {
        // Example: "a‚‗‚b" reads as [a, b]. An empty stored string gives an empty list, so a saved
        // empty list, or a list holding only "", reads back empty.
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), SEPARATOR)));
    }

    /** Gives defValue when nothing is stored under key. */
    public ArrayList<String> getListString(String key, ArrayList<String> defValue) {
        // contains tells a stored empty list apart from an absent key.
        return preferences.contains(key) ? getStringList(key) : defValue;
    }

    public void putStringList(String key, ArrayList<String> list) {
        putString(key, TextUtils.join(SEPARATOR, list));
    }

    public void putLongList(String key, ArrayList<Long> list) {
        // Each Long is written with toString and reads back only as strings, through
        // getStringList.
        putString(key, TextUtils.join(SEPARATOR, list));
    }

    public HashSet<String> getStringSet(String key) { return new HashSet<>(getStringList(key)); }

    public void putStringSet(String key, Set<String> set) { putString(key, TextUtils.join(SEPARATOR, set)); }

    public void putObject(String key, Object value) { putString(key, gson.toJson(value)); }

    /** Throws NullPointerException when nothing is stored under key; callers rely on that. */
    public Object getObject(String key, Class<?> type) {
        // Gson returns null both for a null string and for the JSON text null; both cases throw
        // below.
        Object value = gson.fromJson(preferences.getString(key, null), type);
        if (value == null) throw new NullPointerException(key);
        return value;
    }

    public ArrayList<Object> getObjectList(String key, Class<?> type) {
        ArrayList<Object> objects = new ArrayList<>();
        // Each element is parsed on its own, and a malformed one throws out of the whole call.
        for (String json : getStringList(key)) objects.add(gson.fromJson(json, type));
        return objects;
    }

    public void putObjectList(String key, ArrayList<?> objects) {
        ArrayList<String> strings = new ArrayList<>();
        for (Object o : objects) strings.add(gson.toJson(o));
        putStringList(key, strings);
    }

    /** An absent key gives an empty map. */
    public HashMap<String, String> getHashMap(String key) {
        // The TypeToken carries the generic key and value types, which a plain Class could not.
        HashMap<String, String> map = gson.fromJson(preferences.getString(key, null), new TypeToken<HashMap<String, String>>() {}.getType());
        return map == null ? new HashMap<String, String>() : map;
    }

    public void putHashMap(String key, HashMap<String, String> map) { putObject(key, map); }
}
