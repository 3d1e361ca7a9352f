/*
 * Room data-access interface for UserApp rows keyed by package name, with time filters on
 * last_update and lookups by name or hash.
 */
package app.userapp.store;

import static androidx.room.OnConflictStrategy.IGNORE;
import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface UserAppDao {

    /**
     * The bound is inclusive: a row whose last_update equals timestamp is returned.
     */
    @Query("SELECT package_name FROM UserApp WHERE last_update >= :timestamp")
    List<String> getPackageNamesSince(long timestamp);

    /**
     * IGNORE leaves an existing row with the same package name untouched, so this call never
     * overwrites stored hashes or times.
     */
    @Insert(onConflict = IGNORE)
    void insertAll(UserApp... userApps);

    /**
     * Rows are matched by primary key; REPLACE resolves a constraint conflict by replacing the
     * conflicting row.
     */
    @Update(onConflict = REPLACE)
    void updateAll(UserApp... userApps);

    @Query("DELETE FROM UserApp WHERE package_name = :packageName")
    void deleteByPackageName(String packageName);

    // Matches either the package name or the APK's SHA-256 hash
    @Query("SELECT * FROM UserApp WHERE package_name = :packageName OR package_sha256 = :packageName LIMIT 1")
    UserApp findByName(String packageName);

    @Query("SELECT package_name FROM UserApp")
    List<String> getAllPackageNames();

    @Query("SELECT package_sha256 FROM UserApp WHERE last_update >= :timestamp")
    List<String> getSha256Since(long timestamp);

    @Query("SELECT package_sha256 FROM UserApp")
    List<String> getAllSha256();
}
