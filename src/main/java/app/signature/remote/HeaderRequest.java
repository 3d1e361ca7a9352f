package app.signature.remote;

import c.b.c.q;
import c.b.c.x.k;

import java.util.Map;

/**
 * o() returns the map given at construction, kept by reference.
 */
public class HeaderRequest extends k {
    public final Map headers;

    public HeaderRequest(int method, String url, q.b_2 listener, q.a_2 errorListener, Map headers) {
        super(method, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> o() {
        return headers;
    }
}
