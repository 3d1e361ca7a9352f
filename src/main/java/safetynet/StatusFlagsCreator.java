/*
 * Rebuilds StatusFlags from a Parcel, reading fields until the end of the object header: id 2 goes
 * into count, id 3 into enabled, and other ids are skipped.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import common.ParcelHelper;

public final class StatusFlagsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Absent fields leave count 0 and enabled false.
        boolean enabled = false;
        int end = ParcelHelper.validateObjectHeader(in);
        int count = 0;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            // The char cast keeps the low 16 bits, so 262147 from StatusFlags gives 3, the enabled
            // field.
            char field = (char) header;
            if (field != 2) {
                if (field != 3) {
                    ParcelHelper.skipUnknownField(in, header);
                } else {
                    enabled = ParcelHelper.readBoolean(in, header);
                }
            } else {
                count = ParcelHelper.readInt(in, header);
            }
        }
        ParcelHelper.ensureAtEnd(in, end);
        return new StatusFlags(count, enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatusFlags[size];
    }
}
