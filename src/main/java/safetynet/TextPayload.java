/*
 * Wraps a single string and writes it as field 2 inside one object header, the layout that
 * TextPayloadCreator reads.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import common.ParcelHelper;

public final class TextPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TextPayload> CREATOR = new TextPayloadCreator();
    public final String text;

    public TextPayload(String text) {
        this.text = text;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // 20293 marks the object header
        int id = ParcelHelper.beginHeader(out, 20293);
        // The string is the only field, so TextPayloadCreator skips any other id it sees.
        ParcelHelper.writeString(out, 2, this.text, false);
        ParcelHelper.finishHeader(out, id);
    }
}
