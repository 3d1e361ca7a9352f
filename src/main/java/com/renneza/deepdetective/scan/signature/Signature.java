/*
 * Keeps the local malware signature store in step with a remote service. The store holds two maps
 * in Prefs, package name to malware name and SHA to malware name, plus a version string and a
 * last-check time. update sends the stored version, applies the returned additions and removals,
 * and only adds entries whose key appears among the database's package names or SHAs. While the
 * version is still the default, update falls back to getEntries, which sends the full lists of
 * names and SHAs and stores what the server matches. Both response handlers report through the
 * listener with either a version and an updated flag, or an ErrorType with a message.
 */
package com.renneza.deepdetective.scan.signature;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renneza.deepdetective.DeepDetective;
import com.renneza.deepdetective.Listener;
import com.renneza.deepdetective.cloud.Auth;
import app.activity.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Signature {

    public static final String INTENTFILTER_SIGNATURE_UPDATE = "deepdetective_signature_update";

    public static final String SAVE_KEY_USER_PACKAGES = "user_packages";
    public static final String SAVE_KEY_USER_SHAS = "user_shas";
    public static final String SAVE_KEY_MISSING_USER_PACKAGES = "missing_user_packages";
    public static final String SAVE_KEY_MISSING_USER_SHAS = "missing_user_shas";

    private static final String SAVE_KEY_SIGNATURE_VERSION = "deepdetective_signature_version";
    /**
     * The packages map lives under this newer key; the older key held a string list and is only
     * ever cleared, by reset.
     */
    private static final String SAVE_KEY_SIGNATURE_PACKAGES = "deepdetective_signature_packages_new";
    private static final String SAVE_KEY_SIGNATURE_PACKAGES_OLD = "deepdetective_signature_packages";
    private static final String SAVE_KEY_SIGNATURE_SHA = "deepdetective_signature_sha";
    /**
     * Milliseconds since the epoch of the last successful delta update; only update's success path
     * writes it.
     */
    private static final String SAVE_KEY_SIGNATURE_LAST_CHECK = "deepdetective_signature_last_check";

    /**
     * One minute, used both as the throttle window for limited updates and as the request timeout
     * in milliseconds for the retry policies.
     */
    private static final long interval = 60000;
    /**
     * Version reported before any full fetch; while getVersion returns it, update does a full
     * getEntries fetch instead of a delta.
     */
    private static final String default_version = "dd-0";

    /**
     * Empties both signature maps and the old package list but leaves the version, so a following
     * update still asks for a delta from that version unless resetVersion is called as well.
     */
    public static void reset(Context context) {
        Prefs tinyDB = new Prefs(context);
        tinyDB.putHashMap(SAVE_KEY_SIGNATURE_PACKAGES, new HashMap<>());
        tinyDB.putHashMap(SAVE_KEY_SIGNATURE_SHA, new HashMap<>());
        tinyDB.putStringList(SAVE_KEY_SIGNATURE_PACKAGES_OLD, new ArrayList<>());
    }

    /**
     * Storing the default version makes the next update perform a full getEntries fetch.
     */
    public static void resetVersion(Context context) {
        new Prefs(context).putString(Signature.SAVE_KEY_SIGNATURE_VERSION, default_version);
    }

    /**
     * Each call builds a new Prefs and reads the stored map; update and getEntries edit the
     * returned map and write it back under the same key.
     */
    public static HashMap<String, String> getPackages(Context context) {
        return new Prefs(context).getHashMap(SAVE_KEY_SIGNATURE_PACKAGES);
    }

    public static HashMap<String, String> getSHAs(Context context) {
        return new Prefs(context).getHashMap(SAVE_KEY_SIGNATURE_SHA);
    }

    public static String getVersion(Context context) {
        return new Prefs(context).getString(SAVE_KEY_SIGNATURE_VERSION, default_version);
    }

    /**
     * When nothing is stored, falls back to this app's last install or update time, or to the
     * current time if the package lookup fails; update itself reads the same key with 0 as the
     * default instead.
     */
    public static long getLastCheck(Context context) {
        long lastCheck = System.currentTimeMillis();
        try {
            lastCheck = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Prefs(context).getLong(SAVE_KEY_SIGNATURE_LAST_CHECK, lastCheck);
    }

    /**
     * Checks for signature updates without throttling
     *
     * @param context Current application context
     * @param result  Result listener
     */
    public static void update(Context context, Listener.SignatureResult result) {
        update(context, result, false);
    }

    /**
     * Checks signature updates with optional throttling
     *
     * @param context Current application context
     * @param result  Result listener
     * @param limited Skip the request if the last check is within the interval
     */
    public static void update(Context context, Listener.SignatureResult result, boolean limited) {
        Prefs tinyDB = new Prefs(context);
        if (limited) {
            long currentTime = System.currentTimeMillis();
            // The default of 0 lets a first limited call go through, since the difference is then
            // the whole current time.
            long last = tinyDB.getLong(SAVE_KEY_SIGNATURE_LAST_CHECK, 0);
            long difference = currentTime - last;
            // A limited call within one interval of the last check skips the network and reports
            // the stored version with updated false; e.g. last 1,000 and now 31,000 give a
            // difference of 30,000, under 60,000, so it returns early. A negative difference, from
            // a clock set back, does not count as recent, so the request goes out.
            if (difference >= 0 && difference < interval) {
                if (result != null) result.onSuccessResponse(getVersion(context), false);
                return;
            }
        }

        // Until a full fetch has stored a real version there is nothing to diff against, so the
        // whole entry set is requested instead.
        if (getVersion(context).equals(default_version)) {
            getEntries(context, result);
            return;
        }

        try {
            // Any exception while getting the queue or building the request is reported as
            // ErrorType.Exception.
            RequestQueue queue = DeepDetective.initialize(context).queue();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Auth.getUpdateUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Each packages or shas entry is a [key, malware name] array, and
                                // each removed entry carries its key at index 0. A missing field
                                // throws JSONException, which is reported as ErrorType.JSON;
                                // nothing is stored then, because all writes come after the loops.
                                if (jsonObject.getBoolean("success")) {
                                    JSONObject data = jsonObject.getJSONObject("result");
                                    String version = data.getString("version");
                                    JSONArray packages = data.getJSONArray("packages");
                                    JSONArray removed_packages = data.getJSONArray("removed-packages");
                                    JSONArray shas = data.getJSONArray("shas");
                                    JSONArray removed_shas = data.getJSONArray("removed-shas");
                                    boolean updated;
                                    // getEntries locks the same interned literal, so the read,
                                    // merge and write of the stored maps from the two handlers
                                    // never interleave.
                                    synchronized ("block_user_key") {
                                        HashMap<String, String> fpackages = getPackages(context);
                                        HashMap<String, String> fshas = getSHAs(context);

                                        // Snapshots of the database's package names and SHAs;
                                        // additions are kept only for keys found here, so the
                                        // stored maps gain no entries for keys not listed there.
                                        Set<String> user_packages = new HashSet<>(DeepDetective.initialize(context).database().getAllPackageNames());
                                        ArrayList<String> user_shas = new ArrayList<>(DeepDetective.initialize(context).database().getAllPackageSha());

                                        // updated turns true for any non-empty packages array,
                                        // even when no key matches; e.g. two added packages,
                                        // neither in the database, still report updated.
                                        updated = packages.length() > 0;
                                        if (updated)
                                            for (int i = 0; i < packages.length(); i++) {
                                                JSONArray entry = packages.getJSONArray(i);
                                                String key = entry.getString(0);
                                                String value = entry.getString(1);
                                                if (user_packages.contains(key))
                                                    fpackages.put(key, value);
                                            }

                                        // A removal only counts as an update when the key was
                                        // actually in the stored map.
                                        for (int i = 0; i < removed_packages.length(); i++)
                                            if (fpackages.remove(removed_packages.getJSONArray(i).getString(0)) != null)
                                                updated = true;

                                        // As with packages, a non-empty shas array sets updated
                                        // whether or not any entry matched.
                                        if (shas.length() > 0) {
                                            for (int i = 0; i < shas.length(); i++) {
                                                JSONArray entry = shas.getJSONArray(i);
                                                String key = entry.getString(0);
                                                String value = entry.getString(1);
                                                if (user_shas.contains(key))
                                                    fshas.put(key, value);
                                            }
                                            updated = true;
                                        }

                                        for (int i = 0; i < removed_shas.length(); i++)
                                            if (fshas.remove(removed_shas.getJSONArray(i).getString(0)) != null)
                                                updated = true;

                                        // Maps, version and last-check time are written together
                                        // inside the lock; the last-check time is what the limited
                                        // throttle reads.
                                        tinyDB.putHashMap(SAVE_KEY_SIGNATURE_PACKAGES, fpackages);
                                        tinyDB.putHashMap(SAVE_KEY_SIGNATURE_SHA, fshas);
                                        tinyDB.putString(SAVE_KEY_SIGNATURE_VERSION, version);
                                        tinyDB.putLong(SAVE_KEY_SIGNATURE_LAST_CHECK, System.currentTimeMillis());
                                    }
                                    if (result != null) result.onSuccessResponse(version, updated);
                                } else {
                                    // On success false the server's message is passed on as
                                    // ErrorType.Server; if the message field is missing, the
                                    // exception is reported as ErrorType.JSON instead.
                                    String message = jsonObject.getString("message");
                                    if (result != null) result.onErrorResponse(ErrorType.Server, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (result != null) result.onErrorResponse(ErrorType.JSON, e.getLocalizedMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (result != null) result.onErrorResponse(ErrorType.Volley, error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, so the version sent is
                    // the one stored at that moment.
                    Map<String, String> param = new HashMap<>();
                    param.put("key", Auth.getUpdateKey());
                    param.put("version", Signature.getVersion(context));
                    return param;
                }
            };
            // Only unthrottled calls get a one-interval timeout with up to five retries; limited
            // calls keep the request's default policy.
            if (!limited)
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        (int) interval,
                        5,
                        1.0f
                ));

            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) result.onErrorResponse(ErrorType.Exception, e.toString());
        }
    }

    /**
     * Full fetch using every package name and SHA from the database; hybrid false makes it replace
     * the stored entries rather than merge into them.
     */
    public static void getEntries(Context context, Listener.SignatureResult result) {
        getEntries(context, new HashSet<>(DeepDetective.initialize(context).database().getAllPackageNames()), new ArrayList<>(DeepDetective.initialize(context).database().getAllPackageSha()), result, false);
    }

    /**
     * Sends packages and shas to the entry endpoint and stores the returned matches. With hybrid
     * false, the maps are rebuilt from the response alone and the server version is stored. With
     * hybrid true, the matches are merged into the stored maps and the stored version is left as
     * it is.
     */
    public static void getEntries(Context context, Set<String> packages, ArrayList<String> shas, Listener.SignatureResult result, boolean hybrid) {
        Prefs tinyDB = new Prefs(context);
        try {
            RequestQueue queue = DeepDetective.initialize(context).queue();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Auth.getEntryUrl(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("success")) {
                                    // Here version sits at the top level, not inside result as it
                                    // does in the delta response.
                                    String version = jsonObject.getString("version");
                                    JSONObject data = jsonObject.optJSONObject("result");
                                    // A missing result, or one without packages or shas, adds
                                    // nothing to that map; in non-hybrid mode this clears what was
                                    // stored before.
                                    JSONObject user_packages = data != null && data.has("packages") ? data.optJSONObject("packages") : null;
                                    JSONObject user_shas = data != null && data.has("shas") ? data.optJSONObject("shas") : null;
                                    boolean updated = !getVersion(context).equals(version);
                                    synchronized ("block_user_key") {
                                        HashMap<String, String> fpackages = hybrid ? getPackages(context) : new HashMap<>();
                                        HashMap<String, String> fshas = hybrid ? getSHAs(context) : new HashMap<>();
                                        if (user_packages != null)
                                            for (Iterator<String> it = user_packages.keys(); it.hasNext(); ) {
                                                String packageName = it.next();
                                                // Each value is an object whose malware field names
                                                // the match; a missing field throws, aborts the
                                                // whole store and is reported as ErrorType.JSON.
                                                JSONObject malware = user_packages.getJSONObject(packageName);
                                                String name = malware.getString("malware");
                                                fpackages.put(packageName, name);
                                            }
                                        if (user_shas != null)
                                            for (Iterator<String> it = user_shas.keys(); it.hasNext(); ) {
                                                String sha = it.next();
                                                JSONObject malware = user_shas.getJSONObject(sha);
                                                String name = malware.getString("malware");
                                                fshas.put(sha, name);
                                            }
                                        tinyDB.putHashMap(SAVE_KEY_SIGNATURE_PACKAGES, fpackages);
                                        tinyDB.putHashMap(SAVE_KEY_SIGNATURE_SHA, fshas);
                                        if (!hybrid) tinyDB.putString(SAVE_KEY_SIGNATURE_VERSION, version);
                                    }
                                    // updated was read before the version may have been stored: true
                                    // when the server version differs from the stored one.
                                    if (result != null) result.onSuccessResponse(version, updated);
                                } else {
                                    String message = jsonObject.getString("message");
                                    if (result != null) result.onErrorResponse(ErrorType.Server, message);
                                }
                            } catch (JSONException e) {
                                if (result != null) result.onErrorResponse(ErrorType.JSON, e.getLocalizedMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (result != null) result.onErrorResponse(ErrorType.Volley, error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The set and list are sent as JSON array strings, because form parameters are
                    // flat key-value strings.
                    JSONArray packagesArray = new JSONArray();
                    JSONArray shasArray = new JSONArray();
                    for (String pkg : packages) packagesArray.put(pkg);
                    for (String sha : shas) shasArray.put(sha);
                    Map<String, String> param = new HashMap<>();
                    param.put("key", Auth.getEntryKey());
                    param.put("packages", packagesArray.toString());
                    param.put("shas", shasArray.toString());
                    return param;
                }
            };

            // Unlike update, a full fetch always gets the one-interval timeout with up to five
            // retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) interval,
                    5,
                    1.0f
            ));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            if (result != null) result.onErrorResponse(ErrorType.Exception, e.toString());
        }
    }

    /**
     * Static lists of installer and ignored package names, plus an installer list kept in Prefs.
     */
    public static class Whitelist {

        /**
         * Public, static and mutable, so a change made by any caller is seen by all.
         */
        public static final ArrayList<String> installerPackages = new ArrayList<>(Arrays.asList(
                "com.sec.android.app.samsungapps",
                "com.android.vending",
                "com.amazon.venezia",
                "com.sec.android.easyMover",
                "com.sec.android.easyMover.Agent",
                "com.sec.android.preloadinstaller",
                "org.fdroid.fdroid",
                "android"
        ));

        public static final ArrayList<String> ignorePackage = new ArrayList<>(Arrays.asList(
                "com.renneza.ishredder.gov",
                "com.renneza.cameraguardfree",
                "com.renneza.cameraguardprofessional",
                "com.renneza.microguardfree",
                "com.renneza.microguardprofessional",
                "com.renneza.ilockersecurenotes",
                "com.projectstar.ishredder.android.standard",
                "com.renneza.ishredder.pro",
                "com.renneza.ishredder.ent",
                "com.renneza.ishredder.mil"
        ));

        private static final String SAVE_KEY_WHITELIST_INSTALLER_PACKAGES = "deepdetective_whitelist_installer_packages2";

        /**
         * Stores the given list as is under the whitelist key; nothing here merges it with
         * installerPackages.
         */
        public static void addInstallerPackages(Context context, ArrayList<String> packages) {
            Prefs tinyDB = new Prefs(context);
            tinyDB.putStringList(SAVE_KEY_WHITELIST_INSTALLER_PACKAGES, packages);
        }

        public static ArrayList<String> getInstallerPackages(Context context) {
            Prefs tinyDB = new Prefs(context);
            return tinyDB.getStringList(SAVE_KEY_WHITELIST_INSTALLER_PACKAGES);
        }
    }

    /**
     * Volley marks network errors, JSON unparsable responses, Server a success flag of false, and
     * Exception failures while building or queueing a request.
     */
    public enum ErrorType {
        Volley, JSON, Server, Exception
    }
}
