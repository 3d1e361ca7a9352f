/*
 * Resends a malware log entry after a token refresh, using the arguments stored in its context.
 * retry is false, so a second invalid-token reply ends there.
 */
package app.signature.remote;

import app.breach.Callbacks;

public class RetryLogCallback implements Callbacks.ResultCallback {

    public final CloudApi.LogRetryContext source;

    public RetryLogCallback(CloudApi.LogRetryContext source) {
        this.source = source;
    }

    @Override
    public void onResult(boolean success) {
        // The success flag is ignored; TokenResponseListener always passes false.
        CloudApi.logMalwareDetection(source.context, source.packageName, source.installer, source.device, source.androidVersion, source.detected, source.sha256, source.type, false);
    }

}
