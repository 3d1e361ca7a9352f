/*
 * Defines the Attestation result type and the AttestationResponse wrapper, whose isAttested simply
 * asks the wrapped result through checkAttested.
 */
package safetynet;

import com.google.android.gms.common.api.Response;
import com.google.android.gms.common.api.Result;

public interface SafetyNetOptions {

    public static class AttestationResponse extends Response<Attestation> {
        public boolean isAttested() {
            return result.checkAttested();
        }
    }

    @Deprecated
    public interface Attestation extends Result {
        boolean checkAttested();
    }
}
