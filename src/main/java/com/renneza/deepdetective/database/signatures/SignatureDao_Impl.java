/*
 * Runs the SignatureDao operations against a RoomDatabase with plain SQLite statements. The
 * constructor prepares an insertion adapter and one shared delete statement that the write methods
 * reuse. Reads acquire a pooled query, bind arguments, walk a cursor into Signature objects or
 * strings, and close the cursor and release the query in finally blocks. Each write runs in its
 * own transaction, which commits only if setTransactionSuccessful is reached before
 * endTransaction.
 */
package com.renneza.deepdetective.database.signatures;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SignatureDao_Impl implements SignatureDao {
    // Database that every statement, query and transaction in this class runs on.
    private final RoomDatabase __db;

    // Writes Signature objects with INSERT OR REPLACE, so inserting a sha256 already stored
    // overwrites its malware value.
    private final EntityInsertionAdapter<Signature> __insertionAdapterOfSignature;

    // One compiled single-key delete, acquired and released around each delete(String) call.
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public SignatureDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSignature = new EntityInsertionAdapter<Signature>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Signature` (`sha256`,`malware`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Signature value) {
                // Position 1 is sha256 and position 2 is malware, matching the INSERT column list;
                // null fields bind as SQL NULL.
                if (value.sha256 == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.sha256);
                }
                if (value.malware == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.malware);
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Signature WHERE sha256 = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(Signature... signatures) {
        // Checked before any database work; all given signatures then go in one transaction, so if
        // one insert throws, the whole batch rolls back when endTransaction runs without the
        // success mark.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfSignature.insert(signatures);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(String sha256) {
        this.__db.assertNotSuspendingTransaction();
        // Takes the shared statement; it is released in the finally block so the next
        // delete(String) can reuse it.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (sha256 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sha256);
        }
        this.__db.beginTransaction();
        try {
            // Removes at most one row, since sha256 is the primary key; a null key matches nothing
            // because sha256 = NULL is never true in SQL.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<Signature> getAllSignatures() {
        final String _sql = "SELECT * FROM Signature";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once and reused for every row; a missing
            // column throws.
            final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
            final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
            // Sized to the row count so the list does not grow while the cursor is walked.
            final List<Signature> _result = new ArrayList<Signature>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Signature _item;
                final String _tmpSha256;
                _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
                final String _tmpMalware;
                _tmpMalware = _cursor.getString(_cursorIndexOfMalware);
                _item = new Signature(_tmpSha256, _tmpMalware);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getMalware(String sha256) {
        final String _sql = "SELECT malware FROM Signature WHERE sha256 = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (sha256 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sha256);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final String _result;
            // Returns null when no row has this sha256; LIMIT 1 means at most one row is read.
            if (_cursor.moveToFirst()) {
                // Only the malware column is selected, so index 0 holds it.
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Signature getSignature(String key1, String key2, String key3) {
        final String _sql = "SELECT * FROM Signature WHERE sha256 = ? OR sha256 = ? OR sha256 = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // Binds key1 to key3 to the three placeholders in order; a null key binds NULL and so
        // never matches, leaving the lookup to the other keys.
        int _argIndex = 1;
        if (key1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key1);
        }
        _argIndex = 2;
        if (key2 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key2);
        }
        _argIndex = 3;
        if (key3 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key3);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
            final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
            final Signature _result;
            // Maps only the first row; if different keys match different rows, LIMIT 1 keeps one,
            // and without ORDER BY which one is not fixed.
            if (_cursor.moveToFirst()) {
                final String _tmpSha256;
                _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
                final String _tmpMalware;
                _tmpMalware = _cursor.getString(_cursorIndexOfMalware);
                _result = new Signature(_tmpSha256, _tmpMalware);
            } else {
                // No row matched any of the keys, so the caller gets null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void delete(List<String> sha256) {
        this.__db.assertNotSuspendingTransaction();
        // Built on each call because the placeholder count follows the list size; for three keys
        // the SQL ends in sha256 in (?,?,?), so it is compiled fresh rather than taken from a
        // shared statement.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM Signature WHERE sha256 in (");
        final int _inputSize = sha256.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds each element to the next placeholder starting at 1, so element order follows
        // placeholder order; null elements bind NULL and delete nothing.
        for (String _item : sha256) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // All listed keys are deleted by one statement inside one transaction.
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
