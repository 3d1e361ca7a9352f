/*
 * Sends the attestation request to the connected service. It wraps the task's completion source in
 * a ResultCallback, writes the interface token and that callback's binder into a Parcel, and
 * passes the Parcel to the service proxy as transaction 14, so a reply through onAttestationResult
 * completes the task.
 */
package safetynet;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

import safetynet.internal.SafetyNetService;
import safetynet.internal.SafetyNetServiceProxy;

public final class ClientCallback implements RemoteCall {
    public final SafetyNetClient client;

    public ClientCallback(SafetyNetClient client) {
        this.client = client;
    }

    @Override
    public final void accept(Object apiClient, Object taskCompletionSource) throws RemoteException {
        BaseGmsClient gmsClient = (SafetyNetService) apiClient;
        TaskCompletionSource source = (TaskCompletionSource) taskCompletionSource;
        ResultCallback callback = new ResultCallback(source);
        SafetyNetServiceProxy proxy = (SafetyNetServiceProxy) gmsClient.getService();
        Parcel data = Parcel.obtain();
        // The interface token must come first, ahead of the callback binder, because Binder
        // services check it before they read arguments.
        data.writeInterfaceToken(proxy.descriptor);
        data.writeStrongBinder(callback);
        proxy.transact(14, data);
    }
}
