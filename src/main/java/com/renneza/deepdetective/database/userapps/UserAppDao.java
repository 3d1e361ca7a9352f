/*
 * Declares Room operations on the UserApp table: insert, update and delete by package name,
 * column-wide lists of names or hashes, the same lists filtered by last_update, and a lookup by
 * any one identifier.
 */
package com.renneza.deepdetective.database.userapps;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UserAppDao {

    /**
     * IGNORE leaves an existing row with the same package name untouched, so changed hashes or
     * times must go through update.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(UserApp... userApps);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(UserApp... userApps);

    @Query("DELETE FROM UserApp WHERE package_name = :packageName")
    void delete(@NonNull String packageName);

    @Query("SELECT package_name FROM UserApp")
    List<String> getAllPackageNames();

    @Query("SELECT package_sha1 FROM UserApp")
    List<String> getAllPackageSha1();

    @Query("SELECT package_sha256 FROM UserApp")
    List<String> getAllPackageSha256();

    /**
     * Keeps rows whose last_update is at or above the bound; with rows at 100 and 200 and a bound
     * of 150, only the row at 200 is returned.
     */
    @Query("SELECT package_name FROM UserApp WHERE last_update >= :lastUpdate")
    List<String> getAllMissingPackageNames(long lastUpdate);

    @Query("SELECT package_sha1 FROM UserApp WHERE last_update >= :lastUpdate")
    List<String> getAllMissingPackageSha1(long lastUpdate);

    @Query("SELECT package_sha256 FROM UserApp WHERE last_update >= :lastUpdate")
    List<String> getAllMissingPackageSha256(long lastUpdate);

    @Query("SELECT * FROM UserApp")
    List<UserApp> getAllUserApp();

    @Query("SELECT * FROM UserApp WHERE package_name = :key OR package_sha1 = :key OR package_sha256 = :key LIMIT 1")
    UserApp getUserApp(String key);

}
