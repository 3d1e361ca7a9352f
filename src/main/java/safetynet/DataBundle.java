/*
 * Carries a token, a DataHolder, a file descriptor, a timestamp and a byte array across a Parcel.
 * Every field starts null or 0, and the no-argument constructor leaves them that way; writing is
 * handed to DataBundleCreator.writeBundle.
 */
package safetynet;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class DataBundle extends AbstractSafeParcelable {
    @RecentlyNonNull
    public static final Parcelable.Creator<DataBundle> CREATOR = new DataBundleCreator();
    public String token = null;
    public DataHolder dataHolder = null;
    public ParcelFileDescriptor descriptor = null;
    public long timestamp = 0;
    public byte[] payload = null;

    public DataBundle() {
    }

    public DataBundle(String token, DataHolder dataHolder, ParcelFileDescriptor fileDescriptor, long timestamp, byte[] payload) {
        this.token = token;
        this.dataHolder = dataHolder;
        this.descriptor = fileDescriptor;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    @Override
    public void writeToParcel(@RecentlyNonNull Parcel out, int flags) {
        DataBundleCreator.writeBundle(this, out, flags);
        // The descriptor is cleared after each write, so later reads of descriptor see null and a
        // second write sends field 4 as null.
        this.descriptor = null;
    }
}
