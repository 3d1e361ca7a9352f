/*
 * Holds a string, a byte array and an int and writes them to a Parcel in the tagged field layout
 * that ByteArrayPayloadCreator reads back. The text goes out as field 2, the bytes as field 3 and
 * the code as field 4, all inside one object header that finishHeader closes.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import common.ParcelHelper;

public class ByteArrayPayload extends AbstractSafeParcelable {
    @RecentlyNonNull
    public static final Parcelable.Creator<ByteArrayPayload> CREATOR = new ByteArrayPayloadCreator();
    @RecentlyNonNull
    public final byte[] bytes;
    @RecentlyNonNull
    public final String text;
    public final int code;

    public ByteArrayPayload(@RecentlyNonNull String text, @RecentlyNonNull byte[] bytes, int code) {
        this.text = text;
        this.bytes = bytes;
        this.code = code;
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        // 20293 marks the object header
        int id = ParcelHelper.beginHeader(out, 20293);
        ParcelHelper.writeString(out, 2, this.text, false);
        // A null array writes no field 3 at all, so the reader keeps its null default for bytes.
        byte[] bytes = this.bytes;
        if (bytes != null) {
            int id2 = ParcelHelper.beginHeader(out, 3);
            out.writeByteArray(bytes);
            ParcelHelper.finishHeader(out, id2);
        }
        // 262148 is 4 << 16 | 4: the payload size sits in the high half and the field id in the
        // low half.
        // field 4, 4 bytes
        out.writeInt(262148);
        out.writeInt(this.code);
        ParcelHelper.finishHeader(out, id);
    }
}
