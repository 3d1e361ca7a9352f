package app.signature.remote;

import app.breach.Callbacks;

public class RetryLifeRulesCallback implements Callbacks.ResultCallback {

    public final CloudApi.LifeRulesRetryContext source;

    public RetryLifeRulesCallback(CloudApi.LifeRulesRetryContext source) {
        this.source = source;
    }

    @Override
    public void onResult(boolean success) {
        // Runs with retry off, so a second Invalid token ends in onResult(false) instead of
        // another refresh.
        CloudApi.fetchLifeRules(source.context, false, source.callback);
    }

}
