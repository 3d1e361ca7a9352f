/*
 * Holds a count and an enabled flag and writes them inside one object header as field 2 and field
 * 3, for StatusFlagsCreator to read back.
 */
package safetynet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import common.ParcelHelper;

public final class StatusFlags extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StatusFlags> CREATOR = new StatusFlagsCreator();
    public final int count;
    public final boolean enabled;

    public StatusFlags(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // 20293 marks the object header
        int id = ParcelHelper.beginHeader(out, 20293);
        // 262146 is 4 << 16 | 2: four payload bytes, field id 2.
        // field 2, 4 bytes
        out.writeInt(262146);
        // The header above already states the size, so the value follows with no separate begin
        // and finish pair.
        out.writeInt(this.count);
        // Written as 1 or 0.
        // field 3, 4 bytes
        out.writeInt(262147);
        out.writeInt(this.enabled ? 1 : 0);
        ParcelHelper.finishHeader(out, id);
    }
}
