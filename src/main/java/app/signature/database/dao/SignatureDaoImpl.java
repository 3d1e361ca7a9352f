/*
 * Room-style implementation of SignatureDao over the Signature table, whose rows hold a sha256 and
 * a malware column. Writes run inside transactions that roll back when the statement throws. Reads
 * run a pooled query, map each row into a SignatureRecord with null columns kept as null, and
 * close the cursor and release the query in finally blocks.
 */
package app.signature.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SignatureDaoImpl implements SignatureDao {
  public final RoomDatabase database;

  /**
   * Prepared insert reused for every row of a batch; OR REPLACE means a row that collides on a
   * unique or primary key is overwritten instead of failing the batch.
   */
  public final EntityInsertionAdapter<SignatureRecord> insertionAdapter;

  public SignatureDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SignatureRecord>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Signature` (`sha256`,`malware`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SignatureRecord value) {
        // Parameters are 1-based, and a null field is bound explicitly as SQL NULL.
        if (value.sha256 == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.sha256);
        }
        if (value.malware == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.malware);
        }
      }
    };
    new AtomicBoolean(false);
  }

  @Override
  public void insert(final SignatureRecord... signatures) {
    // The insert runs inside a transaction that is always ended, and marked successful only when
    // the insert did not throw.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(signatures);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public SignatureRecord findSignature(final String sha256,
      final String sha1) {
    // Both arguments are compared with the sha256 column, so the sha1 argument only matches a row
    // whose sha256 holds that same string; LIMIT 1 returns at most one row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Signature WHERE sha256 = ? OR sha256 = ? LIMIT 1", 2);
    int _argIndex = 1;
    if (sha256 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sha256);
    }
    _argIndex = 2;
    // A null argument is bound as NULL, and sha256 = NULL is never true in SQL, so
    // findSignature(h, null) matches only h.
    if (sha1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sha1);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Fails fast if the table lacks either column; the finally block still closes the cursor and
      // returns the statement to its pool.
      final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
      final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
      final SignatureRecord _result;
      // No matching row yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpSha256;
        if (_cursor.isNull(_cursorIndexOfSha256)) {
          _tmpSha256 = null;
        } else {
          _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
        }
        final String _tmpMalware;
        if (_cursor.isNull(_cursorIndexOfMalware)) {
          _tmpMalware = null;
        } else {
          _tmpMalware = _cursor.getString(_cursorIndexOfMalware);
        }
        _result = new SignatureRecord(_tmpSha256,_tmpMalware);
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
  public List<SignatureRecord> getAllSignatures() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Signature", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfSha256 = CursorUtil.getColumnIndexOrThrow(_cursor, "sha256");
      final int _cursorIndexOfMalware = CursorUtil.getColumnIndexOrThrow(_cursor, "malware");
      // Presized to the row count; an empty table gives an empty list, not null.
      final List<SignatureRecord> _result = new ArrayList<SignatureRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SignatureRecord _item;
        final String _tmpSha256;
        if (_cursor.isNull(_cursorIndexOfSha256)) {
          _tmpSha256 = null;
        } else {
          _tmpSha256 = _cursor.getString(_cursorIndexOfSha256);
        }
        final String _tmpMalware;
        if (_cursor.isNull(_cursorIndexOfMalware)) {
          _tmpMalware = null;
        } else {
          _tmpMalware = _cursor.getString(_cursorIndexOfMalware);
        }
        _item = new SignatureRecord(_tmpSha256,_tmpMalware);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final List<String> hashes) {
    database.assertNotSuspendingTransaction();
    // Builds one placeholder per hash, so three hashes give "in (?,?,?)" and the values are bound
    // rather than spliced into the SQL.
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM Signature WHERE sha256 in (");
    final int _inputSize = hashes.size();
    for (int i = 0; i < _inputSize; i++) {
      _stringBuilder.append("?");
      if (i < _inputSize - 1) {
        _stringBuilder.append(",");
      }
    }
    _stringBuilder.append(")");
    final SupportSQLiteStatement _sqliteStatement = database.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    // Binds in list order from index 1 to match the placeholders; a null entry is bound as NULL
    // and so matches no row.
    for (String _item : hashes) {
      if (_item == null) {
        _sqliteStatement.bindNull(_argIndex);
      } else {
        _sqliteStatement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs inside a transaction that is always ended, and marked successful only if
    // the delete did not throw.
    database.beginTransaction();
    try {
      _sqliteStatement.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
