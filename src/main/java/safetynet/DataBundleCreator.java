/*
 * Both writes and reads the DataBundle parcel layout. writeBundle emits field 2 token, 3
 * DataHolder, 4 descriptor, 5 timestamp and 6 payload inside one object header. createFromParcel
 * walks the tagged fields up to that header's end and builds a new DataBundle. Writer and reader
 * must agree on these ids; the reader skips any id it does not know and leaves absent fields null
 * or 0.
 */
package safetynet;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import common.ParcelHelper;

public final class DataBundleCreator implements Parcelable.Creator {
    public static void writeBundle(DataBundle dataBundle, Parcel out, int flags) {
        // 20293 marks the object header
        int id = ParcelHelper.beginHeader(out, 20293);
        ParcelHelper.writeString(out, 2, dataBundle.token, false);
        ParcelHelper.writeParcelable(out, 3, dataBundle.dataHolder, flags, false);
        ParcelHelper.writeParcelable(out, 4, dataBundle.descriptor, flags, false);
        // 524293 is 8 << 16 | 5: an 8-byte long written as field 5.
        // field 5, 8 bytes
        out.writeInt(524293);
        out.writeLong(dataBundle.timestamp);
        // The timestamp is always written, but the payload only when it is non-null, so a null
        // payload produces no field 6 and reads back as null.
        byte[] payload = dataBundle.payload;
        if (payload != null) {
            int id2 = ParcelHelper.beginHeader(out, 6);
            out.writeByteArray(payload);
            ParcelHelper.finishHeader(out, id2);
        }
        ParcelHelper.finishHeader(out, id);
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelHelper.validateObjectHeader(in);
        String token = null;
        DataHolder dataHolder = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        byte[] payload = null;
        long timestamp = 0;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            // Only the low 16 bits pick the field; 524293 from writeBundle becomes 5 here, the
            // timestamp.
            char field = (char) header;
            if (field == 2) {
                token = ParcelHelper.createString(in, header);
            } else if (field == 3) {
                dataHolder = ParcelHelper.createParcelable(in, header, DataHolder.CREATOR);
            } else if (field == 4) {
                parcelFileDescriptor = ParcelHelper.createParcelable(in, header, ParcelFileDescriptor.CREATOR);
            } else if (field == 5) {
                timestamp = ParcelHelper.readLong(in, header);
            } else if (field != 6) {
                ParcelHelper.skipUnknownField(in, header);
            } else {
                payload = ParcelHelper.createByteArray(in, header);
            }
        }
        ParcelHelper.ensureAtEnd(in, end);
        return new DataBundle(token, dataHolder, parcelFileDescriptor, timestamp, payload);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DataBundle[size];
    }
}
