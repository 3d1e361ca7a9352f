/*
 * Wraps a single string as field 2 in one object header, the same layout as TextPayload, which
 * TokenPayloadCreator reads back.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import common.ParcelHelper;

public final class TokenPayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TokenPayload> CREATOR = new TokenPayloadCreator();
    public final String text;

    public TokenPayload(String text) {
        this.text = text;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // 20293 marks the object header
        int id = ParcelHelper.beginHeader(out, 20293);
        // No other field is written, so the parcel holds just the header and this string.
        ParcelHelper.writeString(out, 2, this.text, false);
        ParcelHelper.finishHeader(out, id);
    }
}
