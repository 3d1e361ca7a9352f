/*
 * Error listener of the token request. It reports false to the callback and stores nothing, so any
 * token already saved stays in use.
 */
package app.signature.remote;

import app.breach.Callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TokenErrorListener implements Response.ErrorListener {
    public final Callbacks.ResultCallback callback;

    public TokenErrorListener(Callbacks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
