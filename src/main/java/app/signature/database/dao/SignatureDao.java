/*
 * Access methods for stored signature rows: batch insert, delete by hash list, single lookup and
 * full listing.
 */
package app.signature.database.dao;

import java.util.List;

public interface SignatureDao {
    void insert(SignatureRecord... signatures);

    void delete(List<String> hashes);

    SignatureRecord findSignature(String sha256, String sha1);

    List<SignatureRecord> getAllSignatures();
}
