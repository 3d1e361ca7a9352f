/*
 * Rebuilds a ByteArrayPayload from a Parcel by reading tagged fields up to the end position that
 * validateObjectHeader returns, then builds the object once from whatever fields were found.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import common.ParcelHelper;

public final class ByteArrayPayloadCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.validateObjectHeader(parcel);
        // An absent field keeps its default here: null text or bytes, and code 0.
        String text = null;
        byte[] bytes = null;
        int code = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header, which carry the field id; for
            // example 262148 gives 4, the code field.
            char field = (char) header;
            if (field == 2) {
                text = ParcelHelper.createString(parcel, header);
            } else if (field != 3) {
                if (field != 4) {
                    ParcelHelper.skipUnknownField(parcel, header);
                } else {
                    code = ParcelHelper.readInt(parcel, header);
                }
            } else {
                bytes = ParcelHelper.createByteArray(parcel, header);
            }
        }
        ParcelHelper.ensureAtEnd(parcel, end);
        return new ByteArrayPayload(text, bytes, code);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ByteArrayPayload[size];
    }
}
