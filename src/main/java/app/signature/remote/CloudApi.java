/*
 * Static entry points for the app's cloud requests: token fetch, signature check, breached-account
 * lookup, rules refresh and malware logging, all sent through one shared Volley queue. They share
 * state through preferences. TokenResponseListener stores key_cloud_token, and the other requests
 * read it. When the rules or log request gets an "Invalid token" reply, it fetches a token and
 * repeats once with retry off. A full signature check refreshes the rules before sending itself.
 * Replies go to anonymous subclasses of the nested context classes, and some pass the JSON on to
 * background tasks.
 */
package app.signature.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import app.activity.Billing;
import app.activity.Prefs;
import app.breach.Callbacks;
import app.signature.database.SignatureManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.util.CommonUtils;

import com.renneza.antispy.DeviceStatus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudApi {

    /**
     * Created on first use by getRequestQueue and shared by every request here. cancelAll by tag
     * therefore also drops matching requests queued by other callers.
     */
    public static RequestQueue requestQueue;

    /**
     * Posts the credentials as form fields through HeaderRequest; TokenResponseListener stores the
     * returned token and then calls the callback.
     */
    public static void fetchCloudToken(Context context, final Callbacks.ResultCallback callback) {
        Map<String, String> auth = new HashMap<>();
        auth.put("user", CommonUtils.finishDecode(CommonUtils.decodeStep(CommonUtils.decodeStep("gn_qn"))));
        auth.put("pass", CommonUtils.finishDecode(CommonUtils.decodeStep(CommonUtils.decodeStep("|WJv6(Ou5^H*oI]L"))));
        try {
            Request request = new HeaderRequest(
                    Request.Method.POST,
                    CommonUtils.decodeStep(CommonUtils.decodeStep(CommonUtils.finishDecode("lcimr+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))),
                    new TokenResponseListener(context, callback),
                    new TokenErrorListener(callback),
                    auth
            );
            request.setTag("tag_get_token");
            // Cancelling before adding keeps at most one token request pending at a time.
            CloudApi.getRequestQueue(context).cancelAll("tag_get_token");
            CloudApi.getRequestQueue(context).add(request);
        } catch (Exception e) {
            // The callback is not called on this path.
            e.printStackTrace();
        }
    }

    /**
     * noDelay is passed on as useCache. The check always sends the full lists (checkLatest), does
     * not force new, and uses the retry policy.
     */
    public static void checkSignatures(final Context context, boolean noDelay, final Callbacks.StatusCallback callback) {
        checkSignaturesInternal(context, noDelay, true, false, true, callback);
    }

    /**
     * Callback contract: onStarted means the check did not produce a result (policy not accepted,
     * no engine, request error). onCompleted carries the version and change flags, from cache here
     * or from SignatureUpdateTask.
     */
    public static void checkSignaturesInternal(final Context context, final boolean useCache, final boolean checkLatest, boolean forceNew, boolean retryEnabled, final Callbacks.StatusCallback callback) {
        final Prefs prefs = new Prefs(context);
        // 0 when no scan has been stored. An incremental request then asks for entries since time
        // 0.
        final long lastScan = prefs.preferences.getLong("key_last_entry_scan", 0);
        final String currentVersion = prefs.preferences.getString("deepdetective_signature_version", "dd-0");

        // Runs only once the user has accepted the policy.
        boolean active = prefs.preferences.getBoolean("policy_accepted", false);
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
            // A negative difference, after the clock moved back, fails the 0 <= check and goes to
            // the network. Example: 600000 ms since the last scan with 4 failures returns from
            // cache; 900000 ms or more, or 5 failures, does not.
            long current = System.currentTimeMillis() - lastScan;
            if (0 <= current && current < 900000L && prefs.preferences.getInt("deepdetective_failure_checks", 0) < 5) {
                // Only the last-check time is written here. key_last_entry_scan is untouched, so
                // the 15-minute window stays anchored to the last real scan.
                prefs.putLong("deepdetective_signature_last_check", System.currentTimeMillis());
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
            // An exception from getEngine is treated the same as a null engine.
            engine = DeviceStatus.instance.getEngine();
        } catch (Exception ignored) {
        }

        if (engine == null) {
            if (callback != null) {
                callback.onStarted();
            }
            return;
        }

        // Full checks send every stored hash and package name. Incremental ones send only rows
        // since lastScan.
        List<String> entries = checkLatest ? engine.userAppDao.getAllSha256() : engine.userAppDao.getSha256Since(lastScan);
        List<String> packageNames = checkLatest ? engine.userAppDao.getAllPackageNames() : engine.userAppDao.getPackageNamesSince(lastScan);
        Map<String, Object> encryption = new HashMap<>();
        encryption.put("key", CommonUtils.decodeStep(CommonUtils.decodeStep(CommonUtils.finishDecode("4i7dui@ss66ferTH"))));
        encryption.put("version", currentVersion);
        encryption.put("new", forceNew);
        // Example: hashes [a, b] become "[a, b]", then "a,b", then Base64. Base64.DEFAULT wraps
        // lines and adds a trailing newline. An empty list gives an empty string before encoding.
        encryption.put("shas", Base64.encodeToString(Arrays.toString(entries.toArray()).replace(", ", ",").replace("[", "").replace("]", "").getBytes(), Base64.DEFAULT));
        encryption.put("packages", Base64.encodeToString(Arrays.toString(packageNames.toArray()).replace(", ", ",").replace("[", "").replace("]", "").getBytes(), Base64.DEFAULT));
        encryption.put("base64", true);
        encryption.put("check_latest_version", checkLatest);

        // Taken before the request is sent and stored as key_last_entry_scan on success, so rows
        // added while the request is in flight are picked up by the next incremental check.
        long start = System.currentTimeMillis();
        // Carries the check's state to the reply, which is handed to SignatureUpdateTask for
        // processing.
        Response.Listener responseListener = new SignatureCheckContext(currentVersion, prefs, start, engine, checkLatest, callback) {
            @Override
            public void onResponse(Object response) {
                JSONObject jsonResponse = (JSONObject) response;
                new SignatureUpdateTask(this, jsonResponse).execute();
            }
        };
        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                CommonUtils.finishDecode(CommonUtils.transformString(CommonUtils.transformString("qhpk/ucju/ugicmecr/gxkvegvgf/rggf/vgi1krc1oqe0tcvuvegvqtr0krc11<urvvj"))),
                new JSONObject(encryption),
                responseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures count only for calls without cache. At 5 the cloud warning is
                        // raised, and the cache test above stops short-circuiting until a
                        // successful reply resets the count to 0.
                        if (!useCache) {
                            int failures = prefs.preferences.getInt("deepdetective_failure_checks", 0);
                            failures++;
                            prefs.putInt("deepdetective_failure_checks", failures);
                            if (failures >= 5) {
                                DeviceStatus.instance.updateCloudWarning(true);
                            }
                        }

                        if (callback != null) {
                            callback.onStarted();
                        }
                    }
                }
        );
        if (retryEnabled) {
            // Timeout 2500 ms, one retry, backoff multiplier 1, so the retry also waits 2500 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(2500 /*ms*/, 1, 1f));
        }

        // The signature request is added inside the rules callback whatever its result, so a
        // failed rules refresh still lets the check go out.
        if (checkLatest) {
            // Refresh the rules first, then send the signature request
            CloudApi.fetchLifeRules(context, true, new Callbacks.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    // Full and incremental checks use different tags; nothing here cancels either.
                    request.setTag("tag_entries");
                    CloudApi.getRequestQueue(context).add(request);
                }
            });
        } else {
            request.setTag("tag_entries_one");
            CloudApi.getRequestQueue(context).add(request);
        }
    }

    /**
     * Checks the account at accounts[index]. A policy not accepted, a missing license, an
     * exception or a request error all end in closable.onFailure(0).
     */
    public static void checkBreachedAccount(final Context context, final ArrayList<String> accounts, final int index, final boolean retryEnabled, final Callbacks.Closable closable) {
        Prefs prefs = new Prefs(context);

        // Runs only once the user has accepted the policy.
        boolean active = prefs.preferences.getBoolean("policy_accepted", false);
        // Both the accepted policy and a license are needed before anything is sent.
        if (active && Billing.isLicensed(context)) {

            try {
                // An index out of range throws and is caught below, which ends in onFailure(0).
                String account = accounts.get(index);

                Map<String, Object> auth = new HashMap<>();
                // Empty when no token has been stored yet. RetryRulesCallback repeats this call
                // with retryEnabled false after a token fetch.
                String token = prefs.preferences.getString("key_cloud_token", "");
                auth.put("token", token);

                auth.put("service", "breachedaccount");
                auth.put("parameter", account);
                auth.put("user_agent", "com.example.scanner/4003");

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                        CommonUtils.finishDecode(CommonUtils.decodeStep(CommonUtils.decodeStep("n`gf-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))),
                        new JSONObject(auth),
                        new BreachRequestContext(context, accounts, index, retryEnabled, closable) {
                            @Override
                            public void onResponse(Object response) {
                                JSONObject jsonResponse = (JSONObject) response;
                                // SignatureResponseTask gets this context, which holds the account
                                // list, index and closable for any follow-up.
                                new SignatureResponseTask(this, jsonResponse).execute();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (closable != null) {
                                    closable.onFailure(0);
                                }
                            }
                        }
                );
                request.setTag("tag_pwnd");
                request.setRetryPolicy(new DefaultRetryPolicy(2500 /*ms*/, 1, 1f));
                // Only the first index cancels earlier "tag_pwnd" requests. A new pass over the
                // list clears leftovers from an older pass, while later indexes in the same pass
                // do not cancel each other.
                if (index == 0) {
                    CloudApi.getRequestQueue(context).cancelAll("tag_pwnd");
                }
                CloudApi.getRequestQueue(context).add(request);

            } catch (Throwable e) {
                if (closable != null) {
                    closable.onFailure(0);
                }
            }
        } else if (closable != null) {
            closable.onFailure(0);
        }
    }

    /**
     * Sends the stored token and rules version. On success it stores the new version, saves each
     * received rule's JSON under its own name and tracks names in life_rules_names. Names listed
     * as removed are dropped. Earlier "tag_rules" requests are cancelled first, so only the latest
     * is pending.
     */
    public static void fetchLifeRules(final Context context, final boolean retry, final Callbacks.ResultCallback callback) {
        final Prefs prefs = new Prefs(context);
        Map<String, Object> auth = new HashMap<>();

        String token = prefs.preferences.getString("key_cloud_token", "");
        auth.put("token", token);

        // "v0" is sent when no rules version has been stored.
        String versionRules = prefs.preferences.getString("life_rules_version", "v0");
        auth.put("version", versionRules);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                CommonUtils.decodeStep(CommonUtils.decodeStep(CommonUtils.finishDecode("mdlg+cjsp+cdgj+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))),
                new JSONObject(auth),
                new TokenRetryContext(context, callback) {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject jsonResponse = (JSONObject) response;
                        try {
                            if (jsonResponse.getBoolean("success")) {
                                // Saved first; a JSON error later in this block stores the sent
                                // version back, so the rules are asked for again.
                                prefs.putString("life_rules_version", jsonResponse.getString("version"));
                                ArrayList<String> listRules = prefs.getStringList("life_rules_names");
                                // optJSONObject yields null when "rules" is not an object, which
                                // skips the loop.
                                JSONObject rulesResult = (jsonResponse.has("rules")) ? jsonResponse.optJSONObject("rules") : null;
                                boolean rulesAdded = false;
                                if (rulesResult != null) {
                                    Iterator<String> iterator = rulesResult.keys();
                                    while (iterator.hasNext()) {
                                        String ruleName = iterator.next();
                                        // A rule without "rule_json" throws here and takes the
                                        // JSONException path below.
                                        String ruleJson = rulesResult.getJSONObject(ruleName).getString("rule_json");
                                        // Each name is kept once in the list. A rule that already
                                        // exists gets its JSON overwritten.
                                        if (!listRules.contains(ruleName)) {
                                            listRules.add(ruleName);
                                        }
                                        prefs.putString(ruleName, ruleJson);
                                        rulesAdded = true;
                                    }
                                }
                                // getJSONArray throws when "removed-rules" is absent. That reply
                                // then takes the JSONException path, and the version sent is
                                // restored even though added rules were already saved.
                                JSONArray jsonArrayToDeleteRules = jsonResponse.getJSONArray("removed-rules");
                                boolean rulesRemoved = false;
                                if (jsonArrayToDeleteRules != null) {
                                    for (int i = 0; i < jsonArrayToDeleteRules.length(); i++) {
                                        String ruleName = jsonArrayToDeleteRules.getString(i);
                                        // remove(Object) takes out the first matching name; a name
                                        // not in the list is ignored.
                                        listRules.remove(ruleName);
                                        prefs.remove(ruleName);
                                        rulesRemoved = true;
                                    }
                                }
                                // The name list is written back only when something changed.
                                if (rulesAdded || rulesRemoved) {
                                    prefs.putStringList("life_rules_names", listRules);
                                }
                                if (callback != null) {
                                    // Reports whether the rules changed (added or removed), not
                                    // whether the call succeeded.
                                    callback.onResult(rulesAdded || rulesRemoved);
                                }
                            } else {
                                String message = jsonResponse.getString("message");
                                if (message.contains("Invalid token")) {
                                    if (retry) {
                                        // RetryTokenCallback repeats this fetch with retry false,
                                        // so one call causes at most one token refresh.
                                        fetchCloudToken(context, new RetryTokenCallback(this));
                                    } else if (callback != null) {
                                        callback.onResult(false);
                                    }
                                } else if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        } catch (JSONException ignored) {
                            // Puts back the version that was sent, so the next fetch asks for the
                            // same rules again.
                            prefs.putString("life_rules_version", versionRules);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
        );
        request.setTag("tag_rules");
        CloudApi.getRequestQueue(context).cancelAll("tag_rules");
        CloudApi.getRequestQueue(context).add(request);
    }

    /**
     * Posts one detection as form fields. Network errors and unreadable replies are dropped
     * without a callback. An "Invalid token" reply with retry true fetches a token and resends
     * once through RetryLogCallback with retry false.
     */
    public static void logMalwareDetection(final Context context, final String packageName, final String installer, final String device, final String androidVersion, final String detected, final String sha256, final String type, final boolean retry) {
        Map<String, String> auth = new HashMap<>();
        // params is the same map as auth. The override of getParams() below returns it, so every
        // field must be set before the request is queued.
        final Map<String, String> params = auth;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String token = sp.getString("key_cloud_token", "");
        auth.put("token", token);
        auth.put("package_name", packageName);
        auth.put("installer", installer);
        auth.put("device", device);
        auth.put("android_version", androidVersion);
        auth.put("detected", detected);
        auth.put("sha256", sha256);
        auth.put("type", type);
        // Whole seconds since the epoch: 12345 ms becomes "12".
        auth.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        try {
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    CommonUtils.finishDecode(CommonUtils.transformString(CommonUtils.transformString("ogvk/ekvukvcvu/ffc1krc1oqe0tcvuvegvqtr0krc11<urvvj"))),
                    new LogRetryContext(context, packageName, installer, device, androidVersion, detected, sha256, type) {
                        @Override
                        public void onResponse(Object response) {
                            String jsonResponse = (String) response;
                            try {
                                JSONObject jsonObjRes = new JSONObject(jsonResponse);
                                // The reply is a plain string parsed here as JSON. Text that is
                                // not JSON is ignored by the catch below.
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
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    return params;
                }
            };
            request.setTag("tag_log_malware");
            // Two retries of 2500 ms each with no backoff growth.
            request.setRetryPolicy(new DefaultRetryPolicy(2500 /*ms*/, 2, 1f));
            CloudApi.getRequestQueue(context).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every request queue of the app is made here. The default preference "cloud_base_url" (empty
     * by default) names a base address on this machine: each request goes there, its own address
     * URL-encoded as the path. Unset, requests fail as they do without a network.
     */
    public static RequestQueue newRequestQueue(Context context) {
        // The application context is used when available, so the queue does not keep the passed
        // activity or service alive.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // HurlStack's URL rewriter runs for every request. When it returns null, Volley fails that
        // request with an IOException instead of connecting.
        return Volley.newRequestQueue(app, new HurlStack(url -> {
            // Read on each request, so changing the preference takes effect without building a new
            // queue. The DeviceStatus instance is used as the context when it exists.
            String base = PreferenceManager.getDefaultSharedPreferences(DeviceStatus.instance != null ? DeviceStatus.instance : app).getString("cloud_base_url", "");
            try {
                // Example: base B and an address containing ":" and "/" give "B/" followed by the
                // address with ":" as %3A and "/" as %2F.
                return base.isEmpty() ? null : base + "/" + URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }));
    }

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built with the context of the first caller. Later callers' contexts are not used.
            requestQueue = newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Response listener of the signature check, carrying the state the update task needs.
     */
    public abstract static class SignatureCheckContext implements Response.Listener {
        public final String currentVersion;
        public final Prefs prefs;
        /**
         * The time the request was built, stored as key_last_entry_scan when the reply succeeds.
         */
        public final long startTime;
        public final SignatureManager signatureManager;
        /**
         * True for a full check. Only then are removed packages and hashes deleted.
         */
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
    public abstract static class BreachRequestContext implements Response.Listener {
        public final Context context;
        public final ArrayList<String> accounts;
        public final int index;
        public final boolean retryEnabled;
        public final Prefs prefs;
        public final Callbacks.Closable closable;

        BreachRequestContext(Context context, ArrayList<String> accounts, int index, boolean retryEnabled, Callbacks.Closable closable) {
            this.context = context;
            this.accounts = accounts;
            this.index = index;
            this.retryEnabled = retryEnabled;
            // Prefs is built from the context once, when the listener is created.
            this.prefs = new Prefs(context);
            this.closable = closable;
        }
    }

    /**
     * Response listener of the rules request, carrying the arguments for a retry.
     */
    public abstract static class TokenRetryContext implements Response.Listener {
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
    public abstract static class LogRetryContext implements Response.Listener {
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
        public boolean hasNextPage;
        public int errorCode;

        public RetryConfig(boolean hasNextPage, int errorCode, SignatureCheckContext checkContext) {
            this.hasNextPage = hasNextPage;
            this.errorCode = errorCode;
        }
    }

}
