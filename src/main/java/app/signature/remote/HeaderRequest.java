/*
 * StringRequest whose POST form fields come from the map given at construction, for requests that
 * send form data rather than JSON.
 */
package app.signature.remote;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * getParams() returns the map given at construction, kept by reference.
 */
public class HeaderRequest extends StringRequest {
    /**
     * Raw type. Volley encodes these entries as strings, so keys and values must both be String.
     */
    public final Map params;

    public HeaderRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
