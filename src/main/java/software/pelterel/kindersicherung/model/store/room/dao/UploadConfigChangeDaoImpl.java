package software.pelterel.kindersicherung.model.store.room.dao;

import android.database.Cursor;

import androidx.room.m;

import java.util.ArrayList;
import java.util.List;

import software.pelterel.kindersicherung.model.store.room.entities.UploadConfigChange;

/**
 * Room DAO for the upload_config_change table, where sequence_number is the key that deletes and
 * markAsSent match on.
 */
public final class UploadConfigChangeDaoImpl implements UploadConfigChangeDao {
  private final androidx.room.j __db;

  private final androidx.room.c_2<UploadConfigChange> __insertionAdapterOfUploadConfigChange;

  private final androidx.room.b_2<UploadConfigChange> __deletionAdapterOfUploadConfigChange;

  public UploadConfigChangeDaoImpl(androidx.room.j __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadConfigChange = new androidx.room.c_2<UploadConfigChange>(__db) {
      @Override
      public String c() {
        // INSERT OR ABORT makes a second row with an existing sequence_number fail the statement
        // instead of replacing it.
        return "INSERT OR ABORT INTO `upload_config_change` (`sequence_number`,`target_device_id`,`encrypted_change`,`cleartext_change`,`was_sent`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void a(b.h.a.f_2 stmt, UploadConfigChange value) {
        // Binds follow the column order of the INSERT above, starting at index 1. Null strings are
        // bound as SQL NULL.
        stmt.a(1, value.getSequenceNumber());
        if (value.getTargetDeviceId() == null) {
          stmt.b(2);
        } else {
          stmt.a(2, value.getTargetDeviceId());
        }
        if (value.getEncryptedChange() == null) {
          stmt.b(3);
        } else {
          stmt.a(3, value.getEncryptedChange());
        }
        if (value.getCleartextChange() == null) {
          stmt.b(4);
        } else {
          stmt.a(4, value.getCleartextChange());
        }
        final int _tmp;
        // SQLite has no boolean type, so was_sent is stored as 1 or 0 and read back as "not zero".
        _tmp = value.isWasSent() ? 1 : 0;
        stmt.a(5, _tmp);
      }
    };
    this.__deletionAdapterOfUploadConfigChange = new androidx.room.b_2<UploadConfigChange>(__db) {
      @Override
      public String c() {
        // Deletes match only on sequence_number, so the other fields of the passed objects are
        // ignored.
        return "DELETE FROM `upload_config_change` WHERE `sequence_number` = ?";
      }

      @Override
      public void a(b.h.a.f_2 stmt, UploadConfigChange value) {
        stmt.a(1, value.getSequenceNumber());
      }
    };
  }

  @Override
  public void insert(final UploadConfigChange change) {
    // Each write runs in its own transaction. Without the success call before the finally block,
    // the end call rolls the work back.
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfUploadConfigChange.a(change);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public void markAsSent(final List<Long> changeIds) {
    __db.b();
    // Builds one placeholder per id, so the statement text depends on the list length. For
    // example, three ids give "IN (?,?,?)".
    StringBuilder _stringBuilder = androidx.room.t.f_2.a();
    _stringBuilder.append("UPDATE upload_config_change SET was_sent = 1 WHERE sequence_number IN (");
    androidx.room.t.f_2.a(_stringBuilder, changeIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final b.h.a.f_2 _stmt = __db.a(_sql);
    int _argIndex = 1;
    // Arguments are bound in list order starting at 1. A null id is bound as NULL, which IN never
    // matches.
    for (Long _item : changeIds) {
      if (_item == null) {
        _stmt.b(_argIndex);
      } else {
        _stmt.a(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.c();
    try {
      // Only rows whose sequence_number is in the list are flagged. Ids with no matching row are
      // skipped without error.
      _stmt.q();
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public void deleteAll(final List<UploadConfigChange> changesList) {
    __db.b();
    __db.c();
    try {
      // Deletes every change in the list inside one transaction, so a failure part way leaves none
      // of them deleted.
      __deletionAdapterOfUploadConfigChange.a(changesList);
      __db.n();
    } finally {
      __db.f();
    }
  }

  @Override
  public List<UploadConfigChange> findByTargetDeviceId(final String deviceId) {
    // Ascending sequence_number returns the changes for one device in the order they were
    // recorded.
    final String _sql = "SELECT * FROM upload_config_change WHERE target_device_id = ? ORDER BY sequence_number ASC";
    final m _statement = m.b(_sql, 1);
    int _argIndex = 1;
    // A null deviceId is bound as NULL, and "= NULL" matches no row, so the result is then empty.
    if (deviceId == null) {
      _statement.b(_argIndex);
    } else {
      _statement.a(_argIndex, deviceId);
    }
    __db.b();
    // Runs without a cancellation signal. The cursor and the statement are released in the finally
    // block even if mapping throws.
    final Cursor _cursor = androidx.room.t.c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequenceNumber = androidx.room.t.b_2.a(_cursor, "sequence_number");
      final int _cursorIndexOfTargetDeviceId = androidx.room.t.b_2.a(_cursor, "target_device_id");
      final int _cursorIndexOfEncryptedChange = androidx.room.t.b_2.a(_cursor, "encrypted_change");
      final int _cursorIndexOfCleartextChange = androidx.room.t.b_2.a(_cursor, "cleartext_change");
      final int _cursorIndexOfWasSent = androidx.room.t.b_2.a(_cursor, "was_sent");
      final List<UploadConfigChange> _result = new ArrayList<UploadConfigChange>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadConfigChange _item;
        final long _tmpSequenceNumber;
        _tmpSequenceNumber = _cursor.getLong(_cursorIndexOfSequenceNumber);
        final String _tmpTargetDeviceId;
        _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
        final String _tmpEncryptedChange;
        _tmpEncryptedChange = _cursor.getString(_cursorIndexOfEncryptedChange);
        final String _tmpCleartextChange;
        _tmpCleartextChange = _cursor.getString(_cursorIndexOfCleartextChange);
        final boolean _tmpWasSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWasSent);
        _tmpWasSent = _tmp != 0;
        _item = new UploadConfigChange(_tmpSequenceNumber,_tmpTargetDeviceId,_tmpEncryptedChange,_tmpCleartextChange,_tmpWasSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor, then releases the query statement.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public List<UploadConfigChange> findUnsent() {
    // Returns at most 10 unsent rows per call. No ORDER BY is given, so which 10 come back is not
    // fixed.
    final String _sql = "SELECT * FROM upload_config_change WHERE was_sent = 0 LIMIT 10";
    final m _statement = m.b(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.t.c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequenceNumber = androidx.room.t.b_2.a(_cursor, "sequence_number");
      final int _cursorIndexOfTargetDeviceId = androidx.room.t.b_2.a(_cursor, "target_device_id");
      final int _cursorIndexOfEncryptedChange = androidx.room.t.b_2.a(_cursor, "encrypted_change");
      final int _cursorIndexOfCleartextChange = androidx.room.t.b_2.a(_cursor, "cleartext_change");
      final int _cursorIndexOfWasSent = androidx.room.t.b_2.a(_cursor, "was_sent");
      final List<UploadConfigChange> _result = new ArrayList<UploadConfigChange>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadConfigChange _item;
        final long _tmpSequenceNumber;
        _tmpSequenceNumber = _cursor.getLong(_cursorIndexOfSequenceNumber);
        final String _tmpTargetDeviceId;
        _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
        final String _tmpEncryptedChange;
        _tmpEncryptedChange = _cursor.getString(_cursorIndexOfEncryptedChange);
        final String _tmpCleartextChange;
        _tmpCleartextChange = _cursor.getString(_cursorIndexOfCleartextChange);
        final boolean _tmpWasSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWasSent);
        _tmpWasSent = _tmp != 0;
        _item = new UploadConfigChange(_tmpSequenceNumber,_tmpTargetDeviceId,_tmpEncryptedChange,_tmpCleartextChange,_tmpWasSent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public List<UploadConfigChange> findSentExcept(final List<Long> ids) {
    StringBuilder _stringBuilder = androidx.room.t.f_2.a();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Returns sent rows whose sequence_number is not in ids, with one placeholder per id.
    _stringBuilder.append(" FROM upload_config_change WHERE was_sent = 1 AND sequence_number NOT IN (");
    final int _inputSize = ids.size();
    androidx.room.t.f_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final m _statement = m.b(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.b(_argIndex);
      } else {
        _statement.a(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.b();
    final Cursor _cursor = androidx.room.t.c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequenceNumber = androidx.room.t.b_2.a(_cursor, "sequence_number");
      final int _cursorIndexOfTargetDeviceId = androidx.room.t.b_2.a(_cursor, "target_device_id");
      final int _cursorIndexOfEncryptedChange = androidx.room.t.b_2.a(_cursor, "encrypted_change");
      final int _cursorIndexOfCleartextChange = androidx.room.t.b_2.a(_cursor, "cleartext_change");
      final int _cursorIndexOfWasSent = androidx.room.t.b_2.a(_cursor, "was_sent");
      final List<UploadConfigChange> _result = new ArrayList<UploadConfigChange>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadConfigChange _item_1;
        final long _tmpSequenceNumber;
        _tmpSequenceNumber = _cursor.getLong(_cursorIndexOfSequenceNumber);
        final String _tmpTargetDeviceId;
        _tmpTargetDeviceId = _cursor.getString(_cursorIndexOfTargetDeviceId);
        final String _tmpEncryptedChange;
        _tmpEncryptedChange = _cursor.getString(_cursorIndexOfEncryptedChange);
        final String _tmpCleartextChange;
        _tmpCleartextChange = _cursor.getString(_cursorIndexOfCleartextChange);
        final boolean _tmpWasSent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfWasSent);
        _tmpWasSent = _tmp_1 != 0;
        _item_1 = new UploadConfigChange(_tmpSequenceNumber,_tmpTargetDeviceId,_tmpEncryptedChange,_tmpCleartextChange,_tmpWasSent);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }
}
