package app.signature.database.dao;

import android.database.Cursor;

import b.r.f_2;
import b.r.j;
import b.r.l;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SignatureDaoImpl implements SignatureDao {
  public final j database;

  public final f_2<SignatureRecord> insertionAdapter;

  public SignatureDaoImpl(j database) {
    this.database = database;
    this.insertionAdapter = new f_2<SignatureRecord>(database) {
      @Override
      public String c() {
        // A row that conflicts on insert is replaced instead of causing a failure.
        return "INSERT OR REPLACE INTO `Signature` (`sha256`,`malware`) VALUES (?,?)";
      }

      @Override
      public void e(b.t.a.f_2 statement, SignatureRecord value) {
        // Null fields are bound as SQL NULL. The 1-based indices follow the column order in the
        // statement.
        if (value.sha256 == null) {
          statement.j0(1);
        } else {
          statement.G(1, value.sha256);
        }
        if (value.malware == null) {
          statement.j0(2);
        } else {
          statement.G(2, value.malware);
        }
      }
    };
    new AtomicBoolean(false);
  }

  @Override
  public void insertAll(final SignatureRecord... signatures) {
    // The insert runs between c() and f(). f() is in finally, so it runs even when the insert
    // throws, and m() is reached only on success.
    database.b();
    database.c();
    try {
      insertionAdapter.f(signatures);
      database.m();
    } finally {
      database.f();
    }
  }

  @Override
  public SignatureRecord findByHashes(final String sha256,
      final String sha1) {
    // The sha1 argument is also compared against the sha256 column. LIMIT 1 returns a single row,
    // and with no ORDER BY, which row comes back when both match is unspecified.
    final l _statement = l.f("SELECT * FROM Signature WHERE sha256 = ? OR sha256 = ? LIMIT 1", 2);
    int _argIndex = 1;
    if (sha256 == null) {
      _statement.j0(_argIndex);
    } else {
      _statement.G(_argIndex, sha256);
    }
    _argIndex = 2;
    if (sha1 == null) {
      _statement.j0(_argIndex);
    } else {
      _statement.G(_argIndex, sha1);
    }
    database.b();
    final Cursor _cursor = b.r.p.b_2.a(database, _statement, false, null);
    try {
      final int _cursorIndexOfSha256 = b.q.a_2.m(_cursor, "sha256");
      final int _cursorIndexOfMalware = b.q.a_2.m(_cursor, "malware");
      final SignatureRecord _result;
      // Null when no row matches.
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
      // Runs even when reading throws, so the cursor is always closed.
      _cursor.close();
      _statement.l();
    }
  }

  @Override
  public List<SignatureRecord> getAll() {
    final l _statement = l.f("SELECT * FROM Signature", 0);
    database.b();
    final Cursor _cursor = b.r.p.b_2.a(database, _statement, false, null);
    try {
      final int _cursorIndexOfSha256 = b.q.a_2.m(_cursor, "sha256");
      final int _cursorIndexOfMalware = b.q.a_2.m(_cursor, "malware");
      // The list is presized to the row count.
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
      _statement.l();
    }
  }

  @Override
  public void deleteByHashes(final List<String> hashes) {
    database.b();
    StringBuilder _stringBuilder = new StringBuilder();
    // One placeholder per hash, so 3 hashes give "DELETE FROM Signature WHERE sha256 in (?,?,?)".
    // An empty list gives "in ()".
    _stringBuilder.append("DELETE FROM Signature WHERE sha256 in (");
    final int _inputSize = hashes.size();
    for (int i = 0; i < _inputSize; i++) {
      _stringBuilder.append("?");
      if (i < _inputSize - 1) {
        _stringBuilder.append(",");
      }
    }
    _stringBuilder.append(")");
    database.a();
    database.b();
    final b.t.a.f_2 _sqliteStatement = database.c_4.w0().W(_stringBuilder.toString());
    // Hashes are bound in list order. A null hash is bound as NULL, which never matches in an IN
    // list.
    int _argIndex = 1;
    for (String _item : hashes) {
      if (_item == null) {
        _sqliteStatement.j0(_argIndex);
      } else {
        _sqliteStatement.G(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs between c() and f(). f() always runs, and m() is reached only if the delete
    // did not throw.
    database.c();
    try {
      _sqliteStatement.U();
      database.m();
    } finally {
      database.f();
    }
  }
}
