/*
 * Receives the service's attestation reply and completes the pending task. A successful status
 * sets an AttestationResponse that wraps an AttestationResult of the status and the passed flag;
 * any other status fails the task with an ApiException carrying that status.
 */
package safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Response;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import safetynet.internal.AttestationCallbacksStub;
import safetynet.internal.AttestationResult;

public final class ResultCallback extends AttestationCallbacksStub {
    public final TaskCompletionSource taskCompletionSource;

    public ResultCallback(TaskCompletionSource source) {
        this.taskCompletionSource = source;
    }

    @Override
    public final void onAttestationResult(Status status, boolean passed) {
        AttestationResult attestationResult = new AttestationResult(status, passed);
        // The response is built before the status check but is delivered only on success.
        Response response = new SafetyNetOptions.AttestationResponse();
        response.result = attestationResult;
        TaskCompletionSource source = this.taskCompletionSource;
        if (status.isSuccess()) {
            source.task.setResult(response);
        } else {
            source.task.setException(new ApiException(status));
        }
    }
}
