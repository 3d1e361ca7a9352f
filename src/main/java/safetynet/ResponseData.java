/*
 * Holds an attestation response: a timestamp, an array of ByteArrayPayload entries, an error code
 * and a validity flag. It writes them as tagged fields 2 to 5 for ResponseDataCreator.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import common.ParcelHelper;

public final class ResponseData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResponseData> CREATOR = new ResponseDataCreator();
    public final int errorCode;
    public final ByteArrayPayload[] responses;
    public final long timestampMillis;
    public final boolean valid;

    public ResponseData(long timestamp, ByteArrayPayload[] responses, int errorCode, boolean valid) {
        this.timestampMillis = timestamp;
        this.responses = responses;
        this.valid = valid;
        // An invalid response never keeps the caller's code: valid false with errorCode 7 stores
        // -1, while valid true stores 7 unchanged.
        if (valid) {
            this.errorCode = errorCode;
        } else {
            this.errorCode = -1;
        }
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // 20293 marks the object header
        int id = ParcelHelper.beginHeader(out, 20293);
        // 524290 is 8 << 16 | 2: eight payload bytes for the long, field id 2.
        // field 2, 8 bytes
        out.writeInt(524290);
        out.writeLong(this.timestampMillis);
        ParcelHelper.writeTypedArray(out, 3, this.responses, flags, false);
        // field 4, 4 bytes
        out.writeInt(262148);
        // The stored code is what gets written, so an invalid response sends -1 rather than the
        // constructor's argument.
        out.writeInt(this.errorCode);
        // Booleans go as a 4-byte int, 1 or 0.
        // field 5, 4 bytes
        out.writeInt(262149);
        out.writeInt(this.valid ? 1 : 0);
        ParcelHelper.finishHeader(out, id);
    }
}
