/*
 * Public client for attestation: requestAttestation wraps a ClientCallback in a TaskApiCall and
 * returns the Task that ResultCallback later completes with an AttestationResponse or an
 * ApiException.
 */
package safetynet;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

import common.ParcelHelper;

public class SafetyNetClient extends GoogleApi<Api.ApiOptions.NoOptions> {
    public SafetyNetClient(Context context) {
        // Uses SafetyNet.API with no options, an ApiExceptionMapper for failures, and the main
        // looper.
        super(context, SafetyNet.API, null, new GoogleApi.Settings(createExceptionMapper(), null, Looper.getMainLooper()));
    }

    private static ApiExceptionMapper createExceptionMapper() {
        ApiExceptionMapper mapper = new ApiExceptionMapper();
        ParcelHelper.checkNotNull(mapper, "StatusExceptionMapper must not be null.");
        return mapper;
    }

    @RecentlyNonNull
    public Task<SafetyNetOptions.AttestationResponse> requestAttestation() {
        TaskApiCall.Builder builder = new TaskApiCall.Builder<>();
        builder.methodKey = 4201;
        // ClientCallback does the actual transaction once it is given the connected
        // SafetyNetService and the task's completion source.
        builder.remoteCall = new ClientCallback(this);
        return doTaskApiCall(0, builder.build());
    }
}
