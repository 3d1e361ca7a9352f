/*
 * Repeats the rules fetch with the stored context and callback, and retry false, so one original
 * call causes at most one token refresh; the success flag is ignored.
 */
package app.signature.remote;

import app.breach.Callbacks;

public class RetryTokenCallback implements Callbacks.ResultCallback {

    public final CloudApi.TokenRetryContext source;

    public RetryTokenCallback(CloudApi.TokenRetryContext source) {
        this.source = source;
    }

    @Override
    public void onResult(boolean success) {
        CloudApi.fetchLifeRules(source.context, false, source.callback);
    }

}
