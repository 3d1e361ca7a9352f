/*
 * Implements UserAppDao on a RoomDatabase. The constructor builds three reusable statements:
 * insert, update, and delete by package name. Each query method acquires a RoomSQLiteQuery, binds
 * its arguments and reads the cursor, then closes the cursor and releases the statement in
 * finally. Writes run in a transaction that is marked successful only when no exception is thrown,
 * so a failure partway through a batch rolls back the whole batch.
 */
package app.userapp.store;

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
    // Every method first asserts that it is not inside a suspending transaction before it uses
    // this database.
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<UserApp> __insertionAdapterOfUserApp;
    public final EntityDeletionOrUpdateAdapter<UserApp> __updateAdapterOfUserApp;
    public final SharedSQLiteStatement __preparedStmtOfDeleteByPackageName;

    public UserAppDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Bind indexes 1 to 4 follow the column order in the INSERT text, and null strings are
        // bound as SQL NULL.
        this.__insertionAdapterOfUserApp = new EntityInsertionAdapter<UserApp>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `UserApp` (`package_name`,`package_sha1`,`package_sha256`,`last_update`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserApp value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.sha1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.sha1);
                }
                if (value.sha256 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.sha256);
                }
                stmt.bindLong(4, value.lastUpdate);
            }
        };
        // The statement binds five values: the four columns, then package_name again for the WHERE
        // clause.
        this.__updateAdapterOfUserApp = new EntityDeletionOrUpdateAdapter<UserApp>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `UserApp` SET `package_name` = ?,`package_sha1` = ?,`package_sha256` = ?,`last_update` = ? WHERE `package_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserApp value) {
                if (value.packageName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.packageName);
                }
                if (value.sha1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.sha1);
                }
                if (value.sha256 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.sha256);
                }
                stmt.bindLong(4, value.lastUpdate);
                // Index 5 uses the entity's own packageName, so an update can rewrite only the row
                // with that primary key.
                if (value.packageName == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.packageName);
                }
            }
        };
        // One shared statement reused across calls; acquire and release in deleteByPackageName
        // hand it back for the next caller.
        this.__preparedStmtOfDeleteByPackageName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM UserApp WHERE package_name = ?";
                return _query;
            }
        };
    }

    @Override
    public List<String> getPackageNamesSince(long timestamp) {
        final String _sql = "SELECT package_name FROM UserApp WHERE last_update >= ?";
        // Acquired with one argument slot and released in finally so it can be reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Presized to the row count; a NULL column becomes a null entry in the list.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(UserApp... userApps) {
        __db.assertNotSuspendingTransaction();
        // The transaction wraps the whole batch, so either every row is inserted or none is if one
        // insert throws.
        __db.beginTransaction();
        try {
            __insertionAdapterOfUserApp.insert(userApps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPackageName(String packageName) {
        __db.assertNotSuspendingTransaction();
        // The argument is bound after acquire and before the transaction begins; release happens
        // in finally even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageName.acquire();
        int _argIndex = 1;
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByPackageName.release(_stmt);
        }
    }

    @Override
    public UserApp findByName(String packageName) {
        // Binds the same argument to both placeholders, so the value matches either a package name
        // or a SHA-256; LIMIT 1 returns at most one row even if several rows match.
        final String _sql = "SELECT * FROM UserApp WHERE package_name = ? OR package_sha256 = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name and throw if a column is missing from the
            // result.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfSha1 = CursorUtil.getColumnIndexOrThrow(_cursor, "package_sha1");
            final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "package_sha256");
            final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
            final UserApp _result;
            if (_cursor.moveToFirst()) {
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final long _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                // Only the name and last update go through the constructor; the hash fields are
                // set afterwards.
                _result = new UserApp(_tmpPackageName, _tmpLastUpdate);
                if (_cursor.isNull(_cursorIndexOfSha1)) {
                    _result.sha1 = null;
                } else {
                    _result.sha1 = _cursor.getString(_cursorIndexOfSha1);
                }
                if (_cursor.isNull(_cursorIndexOfSha256)) {
                    _result.sha256 = null;
                } else {
                    _result.sha256 = _cursor.getString(_cursorIndexOfSha256);
                }
            } else {
                // A missing row gives null rather than an exception.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllPackageNames() {
        final String _sql = "SELECT package_name FROM UserApp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getSha256Since(long timestamp) {
        final String _sql = "SELECT package_sha256 FROM UserApp WHERE last_update >= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateAll(UserApp... userApps) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the update statement once per entity, all inside the one
            // transaction.
            __updateAdapterOfUserApp.handleMultiple(userApps);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getAllSha256() {
        final String _sql = "SELECT package_sha256 FROM UserApp";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
