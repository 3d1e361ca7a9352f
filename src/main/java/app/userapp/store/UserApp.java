/*
 * Room entity holding one row per package: the package name as primary key, SHA-1 and SHA-256
 * hashes, and the last update time.
 */
package app.userapp.store;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class UserApp {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "package_sha1")
    public String sha1;

    @ColumnInfo(name = "package_sha256")
    public String sha256;

    @ColumnInfo(name = "last_update")
    public long lastUpdate;

    public UserApp(@NonNull String packageName, long lastUpdate) {
        this.packageName = packageName;
        this.lastUpdate = lastUpdate;
    }

    @Override
    public boolean equals(Object o) {
        // Two UserApp objects are equal when their package names match, whatever their hashes or
        // times; any other object falls back to identity comparison.
        if (o instanceof UserApp) {
            return packageName.equals(((UserApp) o).packageName);
        }

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses only packageName, which keeps it consistent with equals.
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        return "{" +
                "package_name:" + packageName +
                ",sha1:" + sha1 +
                ",sha256:" + sha256 +
                "}";
    }
}
