/*
 * Declares Room operations on the Signature table: inserts that replace any row with the same
 * sha256, deletes by one key or a list of keys, and reads of all rows, one malware value, or the
 * first row matching any of three keys.
 */
package com.renneza.deepdetective.database.signatures;

import androidx.annotation.NonNull;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SignatureDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Signature... signatures);

    @Query("DELETE FROM Signature WHERE sha256 = :sha256")
    void delete(@NonNull String sha256);

    @Query("DELETE FROM Signature WHERE sha256 in (:sha256)")
    void delete(@NonNull List<String> sha256);

    @Query("SELECT * FROM Signature")
    List<Signature> getAllSignatures();

    @Query("SELECT malware FROM Signature WHERE sha256 = :sha256 LIMIT 1")
    String getMalware(String sha256);

    /**
     * A null key compares as NULL and matches no row, so callers can pass fewer than three real
     * keys.
     */
    @Query("SELECT * FROM Signature WHERE sha256 = :key1 OR sha256 = :key2 OR sha256 = :key3 LIMIT 1")
    Signature getSignature(String key1, String key2, String key3);

}
