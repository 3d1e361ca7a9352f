package app.signature.remote;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * getParams() returns the map given at construction, kept by reference.
 */
public class HeaderRequest extends StringRequest {
    public final Map headers;

    public HeaderRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map headers) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getParams() {
        return headers;
    }
}
