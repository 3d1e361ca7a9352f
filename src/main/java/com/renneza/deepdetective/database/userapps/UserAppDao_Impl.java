/*
 * Runs the UserAppDao operations against a RoomDatabase. The constructor prepares three reusable
 * pieces: an INSERT OR IGNORE adapter, an UPDATE OR REPLACE adapter keyed by package_name, and one
 * shared delete statement. Each write wraps its work in a transaction that commits only after
 * setTransactionSuccessful. Reads acquire a pooled query, bind any arguments, copy cursor rows
 * into strings or UserApp objects, and close the cursor and release the query in finally blocks.
 */
package com.renneza.deepdetective.database.userapps;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserAppDao_Impl implements UserAppDao {
    // Database that every statement, query and transaction here runs on.
    private final RoomDatabase __db;

    // Adds rows with INSERT OR IGNORE, so a package name already stored keeps its old hashes and
    // time.
    private final EntityInsertionAdapter<UserApp> __insertionAdapterOfUserApp;

    // Rewrites all four columns of the row whose package_name equals the object's own package
    // name.
    private final EntityDeletionOrUpdateAdapter<UserApp> __updateAdapterOfUserApp;

    // One compiled delete by package name, shared across delete calls.
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public UserAppDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserApp = new EntityInsertionAdapter<UserApp>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `UserApp` (`package_name`,`package_sha1`,`package_sha256`,`last_update`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserApp value) {
                // Positions 1 to 4 follow the INSERT column list; null strings bind as SQL NULL,
                // while last_update is a primitive long and is always bound as a number.
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.packageSha1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageSha1);
                }
                if (value.packageSha256 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.packageSha256);
                }
                stmt.bindLong(4, value.lastUpdate);
            }
        };
        this.__updateAdapterOfUserApp = new EntityDeletionOrUpdateAdapter<UserApp>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE takes effect when a new value breaks a uniqueness constraint: SQLite
                // deletes the conflicting row before applying the update.
                return "UPDATE OR REPLACE `UserApp` SET `package_name` = ?,`package_sha1` = ?,`package_sha256` = ?,`last_update` = ? WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserApp value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.packageSha1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageSha1);
                }
                if (value.packageSha256 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.packageSha256);
                }
                stmt.bindLong(4, value.lastUpdate);
                // Position 5 is the WHERE key and is bound from the same packageName as position
                // 1, so an update never moves a row to a new package name, and an object whose
                // name is not stored changes no row.
                if (value.packageName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.packageName);
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM UserApp WHERE package_name = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(UserApp... userApps) {
        // Checked before any database work; the whole batch is inserted in one transaction, and
        // rows skipped for conflicts do not fail it.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfUserApp.insert(userApps);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(UserApp... userApps) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Applies the update statement to each object in array order, all inside this
            // transaction.
            this.__updateAdapterOfUserApp.handleMultiple(userApps);
            this.__db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful has not run, ending the transaction rolls back every
            // update in the batch.
            this.__db.endTransaction();
        }
    }

    @Override
    public void delete(String packageName) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is released in finally so later delete calls can reuse it.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        this.__db.beginTransaction();
        try {
            // Removes at most one row, since package_name is the primary key; a null name matches
            // none.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            // Ends the transaction before the statement goes back, whether the delete succeeded or
            // threw.
            this.__db.endTransaction();
            this.__preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<String> getAllPackageNames() {
        final String _sql = "SELECT package_name FROM UserApp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Capacity is set to the row count so the list does not grow while filling.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Only one column is selected, so index 0 holds it.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllPackageSha1() {
        // Same shape as getAllPackageNames but reads the package_sha1 column, one entry per stored
        // app.
        final String _sql = "SELECT package_sha1 FROM UserApp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllPackageSha256() {
        // Reads the package_sha256 column for every row, one list entry per stored app.
        final String _sql = "SELECT package_sha256 FROM UserApp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllMissingPackageNames(long lastUpdate) {
        final String _sql = "SELECT package_name FROM UserApp WHERE last_update >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The bound goes into the single placeholder as a long; a row whose last_update equals it
        // is included because the test is >=.
        _statement.bindLong(_argIndex, lastUpdate);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllMissingPackageSha1(long lastUpdate) {
        // Same filter as getAllMissingPackageNames, returning the SHA-1 column of each kept row.
        final String _sql = "SELECT package_sha1 FROM UserApp WHERE last_update >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, lastUpdate);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllMissingPackageSha256(long lastUpdate) {
        // Same filter again, returning the SHA-256 column of each kept row.
        final String _sql = "SELECT package_sha256 FROM UserApp WHERE last_update >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, lastUpdate);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<UserApp> getAllUserApp() {
        final String _sql = "SELECT * FROM UserApp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are found by name once before the loop; a missing column throws
            // instead of reading the wrong one.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfPackageSha1 = CursorUtil.getColumnIndexOrThrow(_cursor, "package_sha1");
            final int _cursorIndexOfPackageSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "package_sha256");
            final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
            // Sized to the cursor's row count before any row is read.
            final List<UserApp> _result = new ArrayList<UserApp>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UserApp _item;
                final String _tmpPackageName;
                // Each string column is checked for NULL before reading, so a stored NULL comes
                // back as a Java null.
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final long _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                // The constructor takes only the package name and time, so the two hash fields are
                // set on the object after it is built.
                _item = new UserApp(_tmpPackageName, _tmpLastUpdate);
                final String _tmpPackageSha1;
                if (_cursor.isNull(_cursorIndexOfPackageSha1)) {
                    _tmpPackageSha1 = null;
                } else {
                    _tmpPackageSha1 = _cursor.getString(_cursorIndexOfPackageSha1);
                }
                _item.packageSha1 = _tmpPackageSha1;
                final String _tmpPackageSha256;
                if (_cursor.isNull(_cursorIndexOfPackageSha256)) {
                    _tmpPackageSha256 = null;
                } else {
                    _tmpPackageSha256 = _cursor.getString(_cursorIndexOfPackageSha256);
                }
                _item.packageSha256 = _tmpPackageSha256;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public UserApp getUserApp(String key) {
        final String _sql = "SELECT * FROM UserApp WHERE package_name = ? OR package_sha1 = ? OR package_sha256 = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // The single key fills all three placeholders, so it matches a row by package name, SHA-1
        // or SHA-256 alike; a null key binds NULL three times and matches nothing.
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        _argIndex = 2;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        _argIndex = 3;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfPackageSha1 = CursorUtil.getColumnIndexOrThrow(_cursor, "package_sha1");
            final int _cursorIndexOfPackageSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "package_sha256");
            final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
            final UserApp _result;
            // Only the first matching row is mapped; if the key equals one app's name and another
            // app's hash, LIMIT 1 returns one of them, with no ORDER BY fixing which.
            if (_cursor.moveToFirst()) {
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final long _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                _result = new UserApp(_tmpPackageName, _tmpLastUpdate);
                final String _tmpPackageSha1;
                // Hash columns are read the same NULL-aware way as in getAllUserApp and assigned
                // after construction.
                if (_cursor.isNull(_cursorIndexOfPackageSha1)) {
                    _tmpPackageSha1 = null;
                } else {
                    _tmpPackageSha1 = _cursor.getString(_cursorIndexOfPackageSha1);
                }
                _result.packageSha1 = _tmpPackageSha1;
                final String _tmpPackageSha256;
                if (_cursor.isNull(_cursorIndexOfPackageSha256)) {
                    _tmpPackageSha256 = null;
                } else {
                    _tmpPackageSha256 = _cursor.getString(_cursorIndexOfPackageSha256);
                }
                _result.packageSha256 = _tmpPackageSha256;
            } else {
                // No row carries the key in any of the three columns.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
