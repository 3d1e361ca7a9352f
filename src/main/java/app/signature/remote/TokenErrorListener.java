package app.signature.remote;

import app.breach.Callbacks;

import c.b.c.q;
import c.b.c.u;

/**
 * A failed token request still runs the callback with false, so a waiting retry proceeds anyway.
 */
public class TokenErrorListener implements q.a_2 {
    public final Callbacks.ResultCallback callback;

    public TokenErrorListener(Callbacks.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(u error) {
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
