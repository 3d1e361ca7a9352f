/*
 * Holds one Room row of the UserApp table, keyed by package name, with optional SHA-1 and SHA-256
 * strings and a last_update number; equality and hashing use only the package name.
 */
package com.renneza.deepdetective.database.userapps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class UserApp {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    public String packageName;
    @ColumnInfo(name = "package_sha1")
    public String packageSha1;
    @ColumnInfo(name = "package_sha256")
    public String packageSha256;
    @ColumnInfo(name = "last_update")
    public long lastUpdate;

    /**
     * Leaves both hash fields null; readers set them after construction.
     */
    public UserApp(@NonNull String packageName, long lastUpdate) {
        this.packageName = packageName;
        this.lastUpdate = lastUpdate;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof UserApp)
            return packageName.equals(((UserApp) obj).packageName);
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
