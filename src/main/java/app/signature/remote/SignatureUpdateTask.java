/*
 * On a success reply it resets the failure count and cloud warning, then stores the scan time,
 * version and last-check time. It inserts received package and hash signatures, and on full checks
 * deletes removed ones. The version it returns is the new one, or the one held before the request
 * when the reply failed or could not be parsed. The flags record whether the version changed and
 * whether any signature rows were touched.
 */
package app.signature.remote;

import app.signature.database.dao.SignatureRecord;

import com.renneza.antispy.DeviceStatus;

import tasks.AsyncJob;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a signature check response to prefs and the signature database. onPostExecute() casts its argument
 * to String and reports it with the two flags.
 */
public class SignatureUpdateTask extends AsyncJob {

    public final CloudApi.SignatureCheckContext checkContext;
    public final JSONObject response;
    /**
     * Both flags are written in doInBackground() and read in onPostExecute().
     */
    public boolean changed = false;
    /**
     * Set before each insert or delete is tried, so it can be true even if that step then throws.
     */
    public boolean hasNewEntries = false;

    public SignatureUpdateTask(CloudApi.SignatureCheckContext checkContext, JSONObject response) {
        this.checkContext = checkContext;
        this.response = response;
    }

    @Override
    public Object doInBackground() {
        String version;
        JSONObject result = null;

        try {

            // A missing "success" throws and falls to the outer catch. Nothing is stored and both
            // flags stay false.
            if (response.getBoolean("success")) {

                // A reply without "version" keeps the current one, so changed is false.
                version = response.has("version") ? response.getString("version") : checkContext.currentVersion;
                result = response.has("result") ? response.optJSONObject("result") : null;
                // Example: current "dd-0" and received "dd-5" gives true.
                changed = !version.equals(checkContext.currentVersion);

                /*
                 * Query online successful. So reset failure and update warning.
                 */
                try {
                    checkContext.prefs.putInt("deepdetective_failure_checks", 0);
                    // The reset is written before the warning call. A failure in the warning call
                    // is swallowed and does not undo it.
                    DeviceStatus.instance.updateCloudWarning(false);
                } catch (Exception ignored) {
                }

                /*
                 * Store scan time and signature version, then apply the received changes.
                 */
                try {
                    // Uses the request's build time rather than now.
                    checkContext.prefs.putLong("key_last_entry_scan", checkContext.startTime);
                    // Stored before entries are applied. If parsing below fails, the current
                    // version is stored back and returned, so a later check asks again.
                    checkContext.prefs.putString("deepdetective_signature_version", version);
                    checkContext.prefs.putLong("deepdetective_signature_last_check", System.currentTimeMillis());

                    if (result != null) {
                        JSONObject packagesResult = result.has("packages") ? result.optJSONObject("packages") : null;
                        if (packagesResult != null) {
                            Iterator<String> iterator = packagesResult.keys();
                            while (iterator.hasNext()) {
                                // Iterates keys in the JSON object's order, one row per key.
                                hasNewEntries = true;
                                String packageName = iterator.next();
                                // A package without "malware" throws. The catch below then
                                // restores the version, but rows already inserted and the stored
                                // scan time stay.
                                String type = packagesResult.getJSONObject(packageName).getString("malware");
                                checkContext.signatureManager.signatureDao.insert(new SignatureRecord(packageName, type));
                            }
                        }
                        // Read from the top level of the reply, not from "result". getJSONArray
                        // throws when it is absent, even on incremental checks that never use it.
                        JSONArray removeResult = response.getJSONArray("removed-packages");
                        if (checkContext.checkLatest) {
                            List<String> packagesToRemove = parseStringArray(removeResult);
                            if (packagesToRemove != null && !packagesToRemove.isEmpty()) {
                                hasNewEntries = true;
                                checkContext.signatureManager.signatureDao.delete(packagesToRemove);
                            }
                        }

                        JSONObject shasResult = result.has("shas") ? result.optJSONObject("shas") : null;
                        if (shasResult != null) {
                            Iterator<String> iterator = shasResult.keys();
                            while (iterator.hasNext()) {
                                hasNewEntries = true;
                                String sha256 = iterator.next();
                                String type = shasResult.getJSONObject(sha256).getString("malware");
                                checkContext.signatureManager.signatureDao.insert(new SignatureRecord(sha256, type));
                            }
                        }
                        JSONArray removeShaResult = response.getJSONArray("removed-shas");
                        if (checkContext.checkLatest) {
                            List<String> removeSHAs = parseStringArray(removeShaResult);
                            if (removeSHAs != null && !removeSHAs.isEmpty()) {
                                hasNewEntries = true;
                                checkContext.signatureManager.signatureDao.delete(removeSHAs);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Stores the previous version back and clears changed, so a later check asks
                    // for the same update again.
                    version = checkContext.currentVersion;
                    changed = false;
                    checkContext.prefs.putString("deepdetective_signature_version", version);
                }

            } else {
                version = checkContext.currentVersion;
            }

        } catch (JSONException e) {
            version = checkContext.currentVersion;
        }
        return version;
    }

    /**
     * Returns null for a null array. Otherwise it copies each element in order and throws
     * JSONException for an element that cannot be read as a string.
     */
    public final List<String> parseStringArray(JSONArray json) throws JSONException {
        if (json == null) return null;

        List<String> list = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i) {
            list.add(json.getString(i));
        }
        return list;
    }

    @Override
    public void onPostExecute(Object result) {
        // The argument is the version from doInBackground; the flags are as that method left them.
        String version = (String) result;
        if (checkContext.callback != null)
            checkContext.callback.onCompleted(version, changed, hasNewEntries);
    }

}
