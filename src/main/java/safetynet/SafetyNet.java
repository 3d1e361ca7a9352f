/*
 * Static entry points for the SafetyNet API: the client key, the ClientFactory builder, the Api
 * built from both, and a legacy SafetyNetOptions instance.
 */
package safetynet;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Api;

import safetynet.internal.SafetyNetOptionsImpl;
import safetynet.internal.SafetyNetService;

public final class SafetyNet {
    @RecentlyNonNull
    public static final Api.ClientKey<SafetyNetService> CLIENT = new Api.ClientKey<>();
    @RecentlyNonNull
    public static final Api.AbstractClientBuilder<SafetyNetService, Api.ApiOptions.NoOptions> CLIENT_BUILDER = new ClientFactory();
    /**
     * Static fields initialize in textual order, so CLIENT_BUILDER and CLIENT must stay above API,
     * or API would receive null.
     */
    @Deprecated
    @RecentlyNonNull
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("SafetyNet.API", CLIENT_BUILDER, CLIENT);
    @Deprecated
    @RecentlyNonNull
    public static final SafetyNetOptions LEGACY_API = new SafetyNetOptionsImpl();
}
