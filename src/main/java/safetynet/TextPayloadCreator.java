/*
 * Reads a TextPayload from a Parcel, keeping only field 2 as the text and skipping every other
 * field id until the object's end.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import common.ParcelHelper;

public final class TextPayloadCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int end = ParcelHelper.validateObjectHeader(in);
        // The text stays null if the parcel has no field 2; if field 2 appears twice, the later
        // one wins.
        String text = null;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            if ((char) header != 2) {
                ParcelHelper.skipUnknownField(in, header);
            } else {
                text = ParcelHelper.createString(in, header);
            }
        }
        ParcelHelper.ensureAtEnd(in, end);
        return new TextPayload(text);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TextPayload[size];
    }
}
