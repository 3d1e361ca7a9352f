/*
 * Implements the database declared by DatabaseChooser, supplying the schema setup, schema checks
 * and DAO wiring that Room calls into. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates the UserApp and Signature tables and checks an opened file against the expected columns.
 * The delegate also passes lifecycle events on to any registered callbacks.
 * createInvalidationTracker registers both tables so observers hear of changes to them. Each DAO
 * getter builds its implementation on first use and returns that same object afterwards.
 */
package com.renneza.antispy.deepdetective.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.signature.database.dao.SignatureDao;
import app.signature.database.dao.SignatureDaoImpl;
import app.userapp.store.UserAppDao;
import app.userapp.store.UserAppDao_Impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatabaseChooser_Impl extends DatabaseChooser {

    public static final int version = 0;
    public volatile UserAppDao _userAppDao;
    public volatile SignatureDao _signatureDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's argument is the schema version Room compares with the stored one to
        // choose between create, migrate or rebuild. The two strings after the delegate are the
        // identity hashes that RoomOpenHelper checks against room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // package_name is the primary key, so each package has at most one row, while both
                // hash columns may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `UserApp` (`package_name` TEXT NOT NULL, `package_sha1` TEXT, `package_sha256` TEXT, `last_update` INTEGER NOT NULL, PRIMARY KEY(`package_name`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Signature` (`sha256` TEXT NOT NULL, `malware` TEXT, PRIMARY KEY(`sha256`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Fixed id 42 with INSERT OR REPLACE keeps a single row holding the identity hash,
                // which Room reads on later opens to spot a mismatched schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3bab3f814a60a3ad027add97b23be8c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `UserApp`");
                _db.execSQL("DROP TABLE IF EXISTS `Signature`");
                // Callbacks hear of the destructive migration only after both tables are dropped,
                // and the null guard skips this when mCallbacks is null.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) {
                        _callback.onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) {
                        _callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored and change tracking set up before user callbacks run, so
                // the callbacks see a database that is already tracked.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) {
                        _callback.onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Clears the triggers Room keeps for FTS tables before a migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column gives the name, SQL type, not-null flag, primary key position (1 for
                // the key, 0 otherwise), default value and origin. All of these must equal what
                // TableInfo.read finds in the file.
                final HashMap<String, TableInfo.Column> _columnsUserApp = new HashMap<String, TableInfo.Column>(4);
                _columnsUserApp.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
                _columnsUserApp.put("package_sha1", new TableInfo.Column("package_sha1", "TEXT", false, 0, null, 1));
                _columnsUserApp.put("package_sha256", new TableInfo.Column("package_sha256", "TEXT", false, 0, null, 1));
                _columnsUserApp.put("last_update", new TableInfo.Column("last_update", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserApp = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserApp = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserApp = new TableInfo("UserApp", _columnsUserApp, _foreignKeysUserApp, _indicesUserApp);
                final TableInfo _existingUserApp = TableInfo.read(_db, "UserApp");
                // For example, if the file's last_update column allows null, it reads back with
                // notNull false and equals fails. The result then lists the expected and found
                // schemas, and Room raises this as an error on open.
                if (!_infoUserApp.equals(_existingUserApp)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserApp(com.renneza.antispy.deepdetective.database.userapps.UserApp).\n"
                            + " Expected:\n" + _infoUserApp + "\n"
                            + " Found:\n" + _existingUserApp);
                }
                // Signature is checked only after UserApp passes, so a failure reports just the
                // first mismatched table.
                final HashMap<String, TableInfo.Column> _columnsSignature = new HashMap<String, TableInfo.Column>(2);
                _columnsSignature.put("sha256", new TableInfo.Column("sha256", "TEXT", true, 1, null, 1));
                _columnsSignature.put("malware", new TableInfo.Column("malware", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSignature = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSignature = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSignature = new TableInfo("Signature", _columnsSignature, _foreignKeysSignature, _indicesSignature);
                final TableInfo _existingSignature = TableInfo.read(_db, "Signature");
                if (!_infoSignature.equals(_existingSignature)) {
                    return new RoomOpenHelper.ValidationResult(false, "Signature(com.renneza.antispy.deepdetective.database.signatures.Signature).\n"
                            + " Expected:\n" + _infoSignature + "\n"
                            + " Found:\n" + _existingSignature);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b3bab3f814a60a3ad027add97b23be8c", "0da5acff2e097997834cd9fc67562768");
        // Builds the SQLite helper from the Room configuration's context and file name, with the
        // callback above driving create, migrate and open.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views, so observers are keyed directly on the two table
        // names.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserApp", "Signature");
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread unless main-thread queries were allowed, since
        // deleting every row blocks.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `UserApp`");
            _db.execSQL("DELETE FROM `Signature`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if a DELETE throws, and rolls back when
            // setTransactionSuccessful was not reached.
            super.endTransaction();
            // A full checkpoint moves WAL contents into the main file before VACUUM. VACUUM is
            // skipped while an outer transaction is still open, because SQLite cannot vacuum
            // inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Neither DAO needs type converters, so each maps to an empty list.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(UserAppDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(SignatureDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public SignatureDao signatureDao() {
        // This is double-checked lazy creation. The volatile field lets the unlocked read see a
        // fully built DAO, and the recheck under the lock stops two threads from each creating
        // one.
        if (_signatureDao != null) {
            return _signatureDao;
        } else {
            synchronized (this) {
                if (_signatureDao == null) {
                    _signatureDao = new SignatureDaoImpl(this);
                }
                return _signatureDao;
            }
        }
    }

    @Override
    public UserAppDao userAppDao() {
        // Same pattern as signatureDao. Both getters lock on this database, so they share one
        // monitor.
        if (_userAppDao != null) {
            return _userAppDao;
        } else {
            synchronized (this) {
                if (_userAppDao == null) {
                    _userAppDao = new UserAppDao_Impl(this);
                }
                return _userAppDao;
            }
        }
    }
}
