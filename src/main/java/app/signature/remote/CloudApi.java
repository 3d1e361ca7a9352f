package app.signature.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.activity.Billing;
import app.activity.Prefs;
import app.breach.Callbacks;
import app.signature.database.SignatureManager;

import c.b.c.o;
import c.b.c.p;
import c.b.c.q;
import c.b.c.u;
import c.b.c.x.g_2;
import c.b.c.x.k;
import app.util.a_2;

import com.renneza.antispy.DeviceStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for the cloud requests. All of them share one lazily created request queue.
 */
public class CloudApi {

    /**
     * getRequestQueue creates this without any locking.
     */
    public static p requestQueue;

    /**
     * Fetches a new token, which TokenResponseListener stores under key_cloud_token. The callback
     * gets false on both success and error.
     */
    public static void fetchCloudToken(Context context, final Callbacks.ResultCallback callback) {
        Map<String, String> auth = new HashMap<>();
        auth.put("user", a_2.p0(a_2.S(a_2.S("gn_qn"))));
        auth.put("pass", a_2.p0(a_2.S(a_2.S("|WJv6(Ou5^H*oI]L"))));
        try {
            o request = new HeaderRequest(
                    1,
                    a_2.S(a_2.S(a_2.p0("lcimr+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))),
                    new TokenResponseListener(context, callback),
                    new TokenErrorListener(callback),
                    auth
            );
            request.o_2 = "tag_get_token";
            CloudApi.getRequestQueue(context).b("tag_get_token");
            CloudApi.getRequestQueue(context).a(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * noDelay is passed on as useCache. The check always covers the full list with retries on and
     * no forced refresh.
     */
    public static void checkSignatures(final Context context, boolean noDelay, final Callbacks.StatusCallback callback) {
        checkSignaturesInternal(context, noDelay, true, false, true, callback);
    }

    /**
     * Sends local SHAs and package names and lets SignatureUpdateTask apply the answer. The
     * callback gets onCompleted with a version, or onStarted when the check is skipped or fails.
     */
    public static void checkSignaturesInternal(final Context context, final boolean useCache, final boolean checkLatest, boolean forceNew, boolean retryEnabled, final Callbacks.StatusCallback callback) {
        final Prefs prefs = new Prefs(context);
        final long lastScan = prefs.prefs.getLong("key_last_entry_scan", 0);
        // Default version when none has been stored yet.
        final String currentVersion = prefs.prefs.getString("deepdetective_signature_version", "dd-0");

        // Policy acceptance is read but not enforced
        boolean active = prefs.prefs.getBoolean("policy_accepted", false) || true;
        if (!active) {
            if (callback != null)
                callback.onStarted();
            return;
        }

        /*
         * When in cache mode. Check if last check / signature fetch is newer than 15 minutes
         * and there were fewer than 5 failed checks.
         * If that's fulfilled stop processing and just return the current signature version.
         */
        if (useCache) {
            // Example: a last scan 10 minutes ago gives 600000, which is under 900000 (15
            // minutes), so the cached version is returned. A negative age never counts as fresh.
            long current = System.currentTimeMillis() - lastScan;
            if (0 <= current && current < 900000L && prefs.prefs.getInt("deepdetective_failure_checks", 0) < 5) {
                prefs.putLong2("deepdetective_signature_last_check", System.currentTimeMillis());
                // Set deepdetective_signature_last_check and just return current state
                if (callback != null)
                    callback.onCompleted(currentVersion, false, false);
                return;
            }
        }

        /*
         * Retrieve local signatures from database
         */
        SignatureManager engine = null;
        try {
            // An exception here is treated the same as having no engine.
            engine = DeviceStatus.instance.getEngine();
        } catch (Exception ignored) {
        }

        // Without an engine nothing is sent, and the callback only sees onStarted.
        if (engine == null) {
            if (callback != null) {
                callback.onStarted();
            }
            return;
        }

        // A full check sends every entry. Otherwise only entries since lastScan are sent.
        List<String> entries = checkLatest ? engine.signatureRepo.getAllShas() : engine.signatureRepo.getShasSince(lastScan);
        List<String> packageNames = checkLatest ? engine.signatureRepo.getAllPackages() : engine.signatureRepo.getPackagesSince(lastScan);
        Map<String, Object> encryption = new HashMap<>();
        encryption.put("key", a_2.S(a_2.S(a_2.p0("4i7dui@ss66ferTH"))));
        encryption.put("version", currentVersion);
        encryption.put("new", forceNew);
        // Example: [a, b] becomes "[a, b]", then "a,b", then Base64. An entry containing ", " or
        // brackets would be altered. Base64.DEFAULT wraps long output with newlines.
        encryption.put("shas", Base64.encodeToString(Arrays.toString(entries.toArray()).replace(", ", ",").replace("[", "").replace("]", "").getBytes(), Base64.DEFAULT));
        encryption.put("packages", Base64.encodeToString(Arrays.toString(packageNames.toArray()).replace(", ", ",").replace("[", "").replace("]", "").getBytes(), Base64.DEFAULT));
        encryption.put("base64", true);
        encryption.put("check_latest_version", checkLatest);

        // Later stored as key_last_entry_scan by SignatureUpdateTask.
        long start = System.currentTimeMillis();
        q.b_2 responseListener = new SignatureCheckContext(currentVersion, prefs, start, engine, checkLatest, callback) {
            @Override
            public void a(Object response) {
                JSONObject jsonResponse = (JSONObject) response;
                // The response is handed to SignatureUpdateTask together with this context.
                new e.b_2.c_2().execute(new SignatureUpdateTask(this, jsonResponse));
            }
        };
        final g_2 request = new g_2(
                1,
                a_2.p0(a_2.o(a_2.o("qhpk/ucju/ugicmecr/gxkvegvgf/rggf/vgi1krc1oqe0tcvuvegvqtr0krc11<urvvj"))),
                new JSONObject(encryption),
                responseListener,
                new q.a_2() {
                    @Override
                    public void a(u error) {
                        // Failures count only when the cache was bypassed. Example: going from 4
                        // to 5 raises the cloud warning. A successful answer resets the count to
                        // 0.
                        if (!useCache) {
                            int failures = prefs.prefs.getInt("deepdetective_failure_checks", 0);
                            failures++;
                            prefs.putInt2("deepdetective_failure_checks", failures);
                            if (failures >= 5) {
                                DeviceStatus.instance.updateCloudWarning(true);
                            }
                        }

                        // On failure the callback sees onStarted, the same signal as a skipped
                        // check.
                        if (callback != null) {
                            callback.onStarted();
                        }
                    }
                }
        );
        if (retryEnabled) {
            request.m = new c.b.c.f_2(2500 /*ms*/, 1, 1f);
        }

        if (checkLatest) {
            // Refresh the rules first, then send the signature request
            CloudApi.fetchLifeRules(context, true, new Callbacks.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    // Sent whatever the rules result was, since success is not read here.
                    request.o_2 = "tag_entries";
                    CloudApi.getRequestQueue(context).a(request);
                }
            });
        } else {
            request.o_2 = "tag_entries_one";
            CloudApi.getRequestQueue(context).a(request);
        }
    }

    /**
     * Checks the account at accounts[index]. A missing license, an exception or a request error
     * all end in closable.onFinished(0).
     */
    public static void checkBreachedAccount(final Context context, final ArrayList<String> accounts, final int index, boolean retryEnabled, final Callbacks.Closable closable) {
        Prefs prefs = new Prefs(context);

        // Policy acceptance is read but not enforced
        boolean active = prefs.prefs.getBoolean("policy_accepted", false) || true;
        if (active && Billing.isLicensed(context)) {

            try {
                // An index out of range throws and is caught below, which ends in onFinished(0).
                String account = accounts.get(index);

                Map<String, Object> auth = new HashMap<>();
                String token = prefs.prefs.getString("key_cloud_token", "");
                auth.put("token", token);

                auth.put("service", "breachedaccount");
                auth.put("parameter", account);
                auth.put("user_agent", "com.example.scanner/4003");

                g_2 request = new g_2(1,
                        a_2.p0(a_2.S(a_2.S("n`gf-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))),
                        new JSONObject(auth),
                        new BreachRequestContext(context, accounts, index, closable) {
                            @Override
                            public void a(Object response) {
                                JSONObject jsonResponse = (JSONObject) response;
                                new e.b_2.c_2().execute(new SignatureResponseTask(this, jsonResponse));
                            }
                        },
                        new q.a_2() {
                            @Override
                            public void a(u error) {
                                if (closable != null) {
                                    closable.onFinished(0);
                                }
                            }
                        }
                );
                request.o_2 = "tag_pwnd";
                request.m = new c.b.c.f_2(2500 /*ms*/, 1, 1f);
                if (index == 0) {
                    CloudApi.getRequestQueue(context).b("tag_pwnd");
                }
                CloudApi.getRequestQueue(context).a(request);

            } catch (Throwable e) {
                if (closable != null) {
                    closable.onFinished(0);
                }
            }
        } else if (closable != null) {
            closable.onFinished(0);
        }
    }

    /**
     * Downloads rule changes since life_rules_version. Each rule's JSON is stored in prefs under
     * its own name, and the names are listed in life_rules_names.
     */
    public static void fetchLifeRules(final Context context, final boolean retry, final Callbacks.ResultCallback callback) {
        final Prefs prefs = new Prefs(context);
        Map<String, Object> auth = new HashMap<>();

        String token = prefs.prefs.getString("key_cloud_token", "");
        auth.put("token", token);

        // Version sent before any rules have been stored.
        String versionRules = prefs.prefs.getString("life_rules_version", "v0");
        auth.put("version", versionRules);

        g_2 request = new g_2(1,
                a_2.S(a_2.S(a_2.p0("mdlg+cjsp+cdgj+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))),
                new JSONObject(auth),
                new TokenRetryContext(context, callback) {
                    @Override
                    public void a(Object response) {
                        JSONObject jsonResponse = (JSONObject) response;
                        try {
                            if (jsonResponse.getBoolean("success")) {
                                // Saved first, and a JSON error later in this block does not undo
                                // it.
                                prefs.putString2("life_rules_version", jsonResponse.getString("version"));
                                ArrayList<String> listRules = prefs.getStringList("life_rules_names");
                                JSONObject rulesResult = (jsonResponse.has("rules")) ? jsonResponse.optJSONObject("rules") : null;
                                boolean rulesAdded = false;
                                if (rulesResult != null) {
                                    Iterator<String> iterator = rulesResult.keys();
                                    while (iterator.hasNext()) {
                                        String ruleName = iterator.next();
                                        String ruleJson = rulesResult.getJSONObject(ruleName).getString("rule_json");
                                        // Names stay unique. A repeated rule only overwrites its
                                        // JSON.
                                        if (!listRules.contains(ruleName)) {
                                            listRules.add(ruleName);
                                        }
                                        prefs.putString2(ruleName, ruleJson);
                                        rulesAdded = true;
                                    }
                                }
                                // Required key. If it is absent, getJSONArray throws and the
                                // callback gets false.
                                JSONArray jsonArrayToDeleteRules = jsonResponse.getJSONArray("removed-rules");
                                boolean rulesRemoved = false;
                                if (jsonArrayToDeleteRules != null) {
                                    for (int i = 0; i < jsonArrayToDeleteRules.length(); i++) {
                                        String ruleName = jsonArrayToDeleteRules.getString(i);
                                        listRules.remove(ruleName);
                                        prefs.remove2(ruleName);
                                        rulesRemoved = true;
                                    }
                                }
                                // The name list is written once, and only when something changed.
                                if (rulesAdded || rulesRemoved) {
                                    prefs.putStringList("life_rules_names", listRules);
                                }
                                if (callback != null) {
                                    // Reports whether any rule was removed, not whether the call
                                    // succeeded.
                                    callback.onResult(rulesRemoved);
                                }
                            } else {
                                String message = jsonResponse.getString("message");
                                if (message.contains("Invalid token")) {
                                    // With retry on, a new token is fetched and RetryTokenCallback
                                    // repeats this call once with retry off, so it cannot loop.
                                    if (retry) {
                                        fetchCloudToken(context, new RetryTokenCallback(this));
                                    } else if (callback != null) {
                                        callback.onResult(false);
                                    }
                                } else if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        } catch (JSONException ignored) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                },
                new q.a_2() {
                    @Override
                    public void a(u error) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
        );
        request.o_2 = "tag_rules";
        CloudApi.getRequestQueue(context).b("tag_rules");
        CloudApi.getRequestQueue(context).a(request);
    }

    /**
     * Reports a detection. An Invalid token answer refreshes the token and resends once with retry
     * off. Network errors are ignored.
     */
    public static void logMalwareDetection(final Context context, final String packageName, final String installer, final String device, final String androidVersion, final String detected, final String sha256, final String type, final boolean retry) {
        Map<String, String> auth = new HashMap<>();
        // params is the same map as auth. The override of o() below returns it, so every field
        // must be set before the request is queued.
        final Map<String, String> params = auth;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // These are the same default preferences that TokenResponseListener writes the token to.
        final String token = sp.getString("key_cloud_token", "");
        auth.put("token", token);
        auth.put("package_name", packageName);
        auth.put("installer", installer);
        auth.put("device", device);
        auth.put("android_version", androidVersion);
        auth.put("detected", detected);
        auth.put("sha256", sha256);
        auth.put("type", type);
        // Unix time in whole seconds. Example: 12345678 ms becomes 12345.
        auth.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        try {
            k request = new k(
                    1,
                    a_2.p0(a_2.o(a_2.o("ogvk/ekvukvcvu/ffc1krc1oqe0tcvuvegvqtr0krc11<urvvj"))),
                    new LogRetryContext(context, packageName, installer, device, androidVersion, detected, sha256, type) {
                        @Override
                        public void a(Object response) {
                            String jsonResponse = (String) response;
                            try {
                                JSONObject jsonObjRes = new JSONObject(jsonResponse);
                                if (!jsonObjRes.getBoolean("success")) {
                                    String message = jsonObjRes.getString("message");
                                    if (message.contains("Invalid token") && retry) {
                                        fetchCloudToken(context, new RetryLogCallback(this));
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    },
                    new q.a_2() {
                        @Override
                        public void a(u error) {
                        }
                    }
            ) {
                @Override
                public Map<String, String> o() {
                    return params;
                }
            };
            request.o_2 = "tag_log_malware";
            request.m = new c.b.c.f_2(2500 /*ms*/, 2, 1f);
            CloudApi.getRequestQueue(context).a(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first call and reused for every later request.
     */
    public static p getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = b.q.a_2.t(context);
        }
        return requestQueue;
    }

    /**
     * Response listener of the signature check, carrying the state the update task needs.
     */
    public abstract static class SignatureCheckContext implements q.b_2 {
        public final String currentVersion;
        public final Prefs prefs;
        /**
         * Request start time, stored as key_last_entry_scan on success.
         */
        public final long startTime;
        public final SignatureManager signatureManager;
        public final boolean checkLatest;
        public final Callbacks.StatusCallback callback;

        SignatureCheckContext(String currentVersion, Prefs prefs, long startTime, SignatureManager signatureManager, boolean checkLatest, Callbacks.StatusCallback callback) {
            this.currentVersion = currentVersion;
            this.prefs = prefs;
            this.startTime = startTime;
            this.signatureManager = signatureManager;
            this.checkLatest = checkLatest;
            this.callback = callback;
        }
    }

    /**
     * Response listener of the breached account check, carrying the arguments for a retry.
     */
    public abstract static class BreachRequestContext implements q.b_2 {
        public final Context context;
        public final ArrayList<String> accounts;
        public final int index;
        public final Callbacks.Closable closable;

        BreachRequestContext(Context context, ArrayList<String> accounts, int index, Callbacks.Closable closable) {
            this.context = context;
            this.accounts = accounts;
            this.index = index;
            this.closable = closable;
        }
    }

    /**
     * Response listener of the rules request, carrying the arguments for a retry.
     */
    public abstract static class TokenRetryContext implements q.b_2 {
        public final Context context;
        public final Callbacks.ResultCallback callback;

        TokenRetryContext(Context context, Callbacks.ResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }
    }

    /**
     * Response listener of the malware log request, carrying the arguments for a retry.
     */
    public abstract static class LogRetryContext implements q.b_2 {
        public final Context context;
        public final String packageName;
        public final String installer;
        public final String device;
        public final String androidVersion;
        public final String detected;
        public final String sha256;
        public final String type;

        LogRetryContext(Context context, String packageName, String installer, String device, String androidVersion, String detected, String sha256, String type) {
            this.context = context;
            this.packageName = packageName;
            this.installer = installer;
            this.device = device;
            this.androidVersion = androidVersion;
            this.detected = detected;
            this.sha256 = sha256;
            this.type = type;
        }
    }

    public static class RetryConfig {
        public boolean enabled;
        public int maxRetries;

        public RetryConfig(boolean enabled, int maxRetries, SignatureCheckContext checkContext) {
            this.enabled = enabled;
            this.maxRetries = maxRetries;
        }
    }

}
