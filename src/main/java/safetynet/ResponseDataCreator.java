/*
 * Reads a ResponseData back from a Parcel by walking tagged fields up to the end from
 * validateObjectHeader and collecting each one into a local. The object is built once at the end,
 * so the order of fields in the parcel does not matter.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import common.ParcelHelper;

public final class ResponseDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // valid defaults to false, so a parcel without field 5 yields errorCode -1 whatever field
        // 4 held, through the ResponseData constructor.
        boolean valid = false;
        int end = ParcelHelper.validateObjectHeader(in);
        long timestamp = 0;
        ByteArrayPayload[] responses = null;
        int errorCode = 0;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            char field = (char) header;
            if (field == 2) {
                timestamp = ParcelHelper.readLong(in, header);
            } else if (field == 3) {
                responses = ParcelHelper.createTypedArray(in, header, ByteArrayPayload.CREATOR);
            } else if (field != 4) {
                if (field != 5) {
                    ParcelHelper.skipUnknownField(in, header);
                } else {
                    valid = ParcelHelper.readBoolean(in, header);
                }
            } else {
                errorCode = ParcelHelper.readInt(in, header);
            }
        }
        ParcelHelper.ensureAtEnd(in, end);
        return new ResponseData(timestamp, responses, errorCode, valid);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResponseData[size];
    }
}
