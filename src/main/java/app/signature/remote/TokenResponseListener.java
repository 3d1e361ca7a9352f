/*
 * Handles the token reply. When "success" is true, it stores "token" under key_cloud_token in the
 * default SharedPreferences, the same store logMalwareDetection reads. The callback is then always
 * called with false, so the flag does not tell success from failure.
 */
package app.signature.remote;

import android.content.Context;
import android.preference.PreferenceManager;

import app.breach.Callbacks;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponseListener implements Response.Listener {
    public final Context context;
    public final Callbacks.ResultCallback callback;

    public TokenResponseListener(Context context, Callbacks.ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        String jsonResponse = (String) response;
        try {
            JSONObject jsonObjRes = new JSONObject(jsonResponse);
            if (jsonObjRes.getBoolean("success")) {
                String token = jsonObjRes.getString("token");
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // retry started right after this sees the new token.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_cloud_token", token).apply();
            }
        } catch (JSONException ignored) {
        }
        // Called after a JSON parse failure as well as after success.
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
