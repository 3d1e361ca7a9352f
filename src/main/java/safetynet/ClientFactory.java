/*
 * Builds the SafetyNetService client that the SafetyNet API uses when it connects; the options
 * argument is ignored, and the context, looper, settings and both listeners are passed straight
 * through.
 */
package safetynet;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import safetynet.internal.SafetyNetService;

public final class ClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        return new SafetyNetService(context, looper, settings, callbacks, listener);
    }
}
