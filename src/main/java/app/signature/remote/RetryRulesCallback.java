/*
 * Repeats a breached-account lookup for the same account list and index after a token refresh.
 * retryEnabled is false and the same closable is passed on.
 */
package app.signature.remote;

import app.breach.Callbacks;

public class RetryRulesCallback implements Callbacks.ResultCallback {

    public final SignatureResponseTask source;

    public RetryRulesCallback(SignatureResponseTask source) {
        this.source = source;
    }

    @Override
    public void onResult(boolean success) {
        // Runs whatever the flag says, since the token listener always reports false.
        CloudApi.checkBreachedAccount(
                source.request.context,
                source.request.accounts,
                source.request.index,
                false,
                source.request.closable
        );
    }

}
