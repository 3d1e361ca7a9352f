/*
 * Sends the hashes and package names of installed apps to a remote signature service and merges
 * the reply into the local signature table. loadEntries reads the last scan time and stored
 * signature version from Prefs, may stop early after a recent scan, and otherwise queues a Volley
 * POST. The reply is parsed on a four-thread executor that adds or removes Signature rows through
 * Database and writes the new version and timestamps back to Prefs. Results reach the optional
 * listener on the main thread.
 */
package com.renneza.deepdetective.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renneza.deepdetective.DeepDetective;
import com.renneza.deepdetective.Listener;
import app.activity.Prefs;
import com.renneza.deepdetective.database.Database;
import com.renneza.deepdetective.database.signatures.Signature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cloud {

    /**
     * Tag on every entry request, so the queue can cancel them as a group.
     */
    private static final String TAG_CLOUD_ENTRIES = "tag_entries";

    /**
     * Holds the send time of the last successful entry request, not the time its reply arrived.
     */
    private static final String KEY_LAST_ENTRY_SCAN = "key_last_entry_scan";
    /**
     * Throttle window in milliseconds for delayed calls: 900000 ms is 15 minutes.
     */
    private static final long interval = 900000;

    private static final int NUMBER_OF_THREADS = 4;
    /**
     * Reply parsing and signature writes run here, off the thread Volley uses to deliver
     * responses.
     */
    private static final ExecutorService cloudWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    /**
     * Full scan with the custom retry policy.
     */
    public static void loadEntries(final Context context, boolean delay, final Listener.CloudResponse cloudListener) {
        loadEntries(context, delay, true, true, cloudListener);
    }

    /**
     * delay enables the 15-minute throttle, fullScan picks all apps or only those past lastCheck,
     * and retry picks the custom retry policy; cloudListener may be null.
     */
    public static void loadEntries(final Context context, boolean delay, boolean fullScan, boolean retry, final Listener.CloudResponse cloudListener) {
        final Prefs tinyDB = new Prefs(context);
        final long lastCheck = tinyDB.getLong(KEY_LAST_ENTRY_SCAN, 0);
        final String currentVersion = tinyDB.getString(Database.KEY_SIGNATURE_VERSION, Database.DEFAULT_VERSION);
        try {
            // Without policies the listener gets onError and nothing is sent; if the instance
            // lookup throws, the exception is swallowed and the request still goes ahead.
            if (!DeepDetective.getInstance().hasPolicies) {
                if (cloudListener != null) cloudListener.onError();
                return;
            }
        } catch (Exception e) {
        }
        if (delay) {
            long timeDiff = System.currentTimeMillis() - lastCheck;
            // Example: a last scan 10 minutes ago gives 600000, below 900000, so the stored
            // version is reported with changes false and no request is sent; a negative difference
            // means the clock went backwards, and the request is sent anyway.
            if (timeDiff >= 0 && timeDiff < interval) {
                // The check time is refreshed even though no request is made.
                tinyDB.putLong(Database.KEY_SIGNATURE_LAST_CHECK, System.currentTimeMillis());
                if (cloudListener != null) cloudListener.onSuccess(currentVersion, false);
                return;
            }
        }
        // A partial scan passes lastCheck to Database and sends only what it returns; a full scan
        // sends every stored hash and name.
        List<String> shas = fullScan ? database().getAllPackageSha() : database().getMissingPackageSha(lastCheck);
        List<String> packageNames = fullScan ? database().getAllPackageNames() : database().getMissingPackageNames(lastCheck);
        Map<String, String> data = new HashMap<>();
        data.put("key", Auth.getEntryKey());
        // Turns a list into a bare comma-joined string: [a1, b2] prints as "[a1, b2]" and becomes
        // "a1,b2", while an empty list becomes "".
        data.put("shas", Arrays.toString(shas.toArray()).replace(", ", ",").replace("[", "").replace("]", ""));
        data.put("packages", Arrays.toString(packageNames.toArray()).replace(", ", ",").replace("[", "").replace("]", ""));

        try {
            // Captured before sending and saved only on success, so the next partial scan measures
            // from when this request left.
            final long scanStart = System.currentTimeMillis();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Auth.getEntryUrl(), new JSONObject(data),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            cloudWriteExecutor.execute(new Runnable() {
                                // Set once the reply is parsed, and read again when the
                                // main-thread callback runs.
                                private boolean changes = false;

                                @Override
                                public void run() {
                                    try {
                                        if (response.getBoolean("success")) {
                                            String version = response.getString("version");
                                            JSONObject result = response.optJSONObject("result");

                                            // Any version string that differs from the stored one
                                            // counts as a change, including a rollback.
                                            changes = !version.equals(currentVersion);
                                            // Prefs are written before the signature lists are
                                            // read, so a JSONException further down keeps these
                                            // values.
                                            tinyDB.putLong(KEY_LAST_ENTRY_SCAN, scanStart);
                                            tinyDB.putString(Database.KEY_SIGNATURE_VERSION, version);
                                            tinyDB.putLong(Database.KEY_SIGNATURE_LAST_CHECK, System.currentTimeMillis());

                                            JSONObject packages = result != null && result.has("packages") ? result.optJSONObject("packages") : null;
                                            // A full scan merges entries only when the version
                                            // moved; a partial scan always merges what it gets.
                                            if (packages != null && (changes || !fullScan)) {
                                                Iterator<String> keys = packages.keys();
                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    String malware = packages.getJSONObject(key).getString("malware");
                                                    database().addSignature(new Signature(key, malware));
                                                }
                                            }
                                            // A missing removal array removes nothing
                                            // (toStringArray passes null on).
                                            JSONArray removedPackages = response.optJSONArray("removed-packages");
                                            // Removals apply only to a full scan with a version
                                            // change.
                                            if (fullScan && changes) database().removeSignatures(toStringArray(removedPackages));

                                            JSONObject shas = result != null && result.has("shas") ? result.optJSONObject("shas") : null;
                                            if (shas != null && (changes || !fullScan)) {
                                                Iterator<String> keys = shas.keys();
                                                while (keys.hasNext()) {
                                                    String key = keys.next();
                                                    String malware = shas.getJSONObject(key).getString("malware");
                                                    database().addSignature(new Signature(key, malware));
                                                }
                                            }
                                            JSONArray removedShas = response.optJSONArray("removed-shas");
                                            // Removed hashes go through the same removeSignatures
                                            // call as removed package names.
                                            if (fullScan && changes) database().removeSignatures(toStringArray(removedShas));

                                            // The server's new version reaches the listener, with
                                            // changes telling whether it differed.
                                            runOnMainThread(version);
                                        } else {
                                            // A reply whose success flag is false reports the
                                            // stored version, with changes still false.
                                            runOnMainThread(currentVersion);
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply also reports the stored version;
                                        // changes stays at the value set before the failure.
                                        runOnMainThread(currentVersion);
                                    }
                                }

                                // Keeps a null array as null, so removeSignatures returns without
                                // deleting anything.
                                private List<String> toStringArray(JSONArray jsonArray) throws JSONException {
                                    if (jsonArray == null) return null;
                                    List<String> list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        list.add(jsonArray.getString(i));
                                    }
                                    return list;
                                }

                                // Posts to the main looper; with no listener the result is
                                // dropped.
                                private void runOnMainThread(final String version) {
                                    if (cloudListener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cloudListener.onSuccess(version, changes);
                                            }
                                        });
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network, timeout and HTTP errors all end up in onError, with no version.
                    if (cloudListener != null) cloudListener.onError();
                }
            });
            jsonRequest.setTag(TAG_CLOUD_ENTRIES);
            // DefaultRetryPolicy with a 2500 ms timeout, up to 5 retries and a backoff multiplier
            // of 1: each retry adds the current timeout times 1, so it doubles, 2500, 5000, 10000
            // and so on. Without retry, Volley's default policy is used.
            if (retry) jsonRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 5, 1f));
            queue().add(jsonRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Both helpers resolve the app singleton on each call, so they need DeepDetective to be
     * initialized.
     */
    private static RequestQueue queue() {
        return DeepDetective.getInstance().queue();
    }

    private static Database database() {
        return DeepDetective.getInstance().database();
    }
}
