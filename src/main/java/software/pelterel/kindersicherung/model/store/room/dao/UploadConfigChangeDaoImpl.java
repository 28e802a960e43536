/*
 * Reads and writes rows of the upload_config_change table through Room. Each row is keyed by
 * sequence_number and holds a target device id, an encrypted change text, a cleartext change text
 * and a was_sent flag stored as 0 or 1. The three writers (insert, markAsSent, updateAll) each run
 * in their own transaction. The three readers build UploadConfigChange objects column by column
 * from a cursor and close it whether or not reading throws. findUnsent and markAsSent meet on
 * sequence_number: the keys of the rows read by one can be passed to the other to set was_sent.
 */
package software.pelterel.kindersicherung.model.store.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import software.pelterel.kindersicherung.model.store.room.entities.UploadConfigChange;

/**
 * Every method first asserts that it is not running inside a suspending transaction, before any
 * database call.
 */
public final class UploadConfigChangeDaoImpl implements UploadConfigChangeDao {
  /**
   * All statements are compiled on this handle, and all transactions are begun and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole rows and binds NULL for any string getter that returns null.
   */
  private final EntityInsertionAdapter<UploadConfigChange> __insertionAdapterOfUploadConfigChange;

  /**
   * Rewrites every column of the row whose key equals the object's sequence number.
   */
  private final EntityDeletionOrUpdateAdapter<UploadConfigChange> __updateAdapterOfUploadConfigChange;

  public UploadConfigChangeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadConfigChange = new EntityInsertionAdapter<UploadConfigChange>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a second row with an existing sequence_number replace the first.
        return "INSERT OR REPLACE INTO `upload_config_change` (`sequence_number`,`target_device_id`,`encrypted_change`,`cleartext_change`,`was_sent`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadConfigChange value) {
        // Placeholders are numbered from 1 in the column order of the insert query.
        stmt.bindLong(1, value.getSequenceNumber());
        if (value.getTargetDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTargetDeviceId());
        }
        if (value.getEncryptedChange() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEncryptedChange());
        }
        if (value.getCleartextChange() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCleartextChange());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers turn any
        // non-zero value back into true.
        _tmp = value.getWasSent() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__updateAdapterOfUploadConfigChange = new EntityDeletionOrUpdateAdapter<UploadConfigChange>(__db) {
      @Override
      public String createQuery() {
        // Updates match only on sequence_number.
        return "UPDATE OR ABORT `upload_config_change` SET `sequence_number` = ?,`target_device_id` = ?,`encrypted_change` = ?,`cleartext_change` = ?,`was_sent` = ? WHERE `sequence_number` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadConfigChange value) {
        stmt.bindLong(1, value.getSequenceNumber());
        stmt.bindString(2, value.getTargetDeviceId());
        stmt.bindString(3, value.getEncryptedChange());
        stmt.bindString(4, value.getCleartextChange());
        stmt.bindLong(5, value.getWasSent() ? 1 : 0);
        // The sixth placeholder is the WHERE key, so the row is found by the same sequence number
        // it is written with.
        stmt.bindLong(6, value.getSequenceNumber());
      }
    };
  }

  @Override
  public void insert(final UploadConfigChange change) {
    // Fails fast when called inside a suspending transaction, where this blocking call is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadConfigChange.insert(change);
      // Without this call, endTransaction rolls the insert back. An exception skips it and so
      // discards the write.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markAsSent(final List<Long> changeIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE upload_config_change SET was_sent = 1 WHERE sequence_number IN (");
    // One placeholder is appended per id, so three ids give IN (?,?,?). They are bound in list
    // order from index 1. An empty list gives IN (), which SQLite accepts and which matches no
    // row.
    StringUtil.appendPlaceholders(_stringBuilder, changeIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : changeIds) {
      // A null id binds NULL, which IN never matches, so that entry updates nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The statement is compiled and bound before the transaction begins, and only its execution
    // runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<UploadConfigChange> changesList) {
    __db.assertNotSuspendingTransaction();
    // An element whose sequence_number matches no row changes nothing and raises no error, and it
    // is not inserted.
    __db.beginTransaction();
    try {
      // Updates every change in the list inside one transaction, so a failure part way leaves none
      // of them updated.
      __updateAdapterOfUploadConfigChange.handleMultiple(changesList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UploadConfigChange> findByTargetDeviceId(final String deviceId) {
    // Rows come back in ascending sequence_number order.
    final String _sql = "SELECT * FROM upload_config_change WHERE target_device_id = ? ORDER BY sequence_number ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null deviceId binds NULL. Because target_device_id = NULL is never true, the result is
    // then empty.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once, before the loop. The call throws if the
      // result lacks that column.
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
      final int _cursorIndexOfTargetDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_device_id");
      final int _cursorIndexOfEncryptedChange = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_change");
      final int _cursorIndexOfCleartextChange = CursorUtil.getColumnIndexOrThrow(_cursor, "cleartext_change");
      final int _cursorIndexOfWasSent = CursorUtil.getColumnIndexOrThrow(_cursor, "was_sent");
      // The list is presized to the cursor's row count.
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
      // The cursor is closed and the query object is released back to Room's pool even if reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UploadConfigChange> findUnsent() {
    // At most 10 unsent rows come back per call, and with no ORDER BY their order is whatever
    // SQLite yields. With 25 pending rows, three rounds of findUnsent followed by markAsSent are
    // needed to reach all of them.
    final String _sql = "SELECT * FROM upload_config_change WHERE was_sent = 0 LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
      final int _cursorIndexOfTargetDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_device_id");
      final int _cursorIndexOfEncryptedChange = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_change");
      final int _cursorIndexOfCleartextChange = CursorUtil.getColumnIndexOrThrow(_cursor, "cleartext_change");
      final int _cursorIndexOfWasSent = CursorUtil.getColumnIndexOrThrow(_cursor, "was_sent");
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
      _statement.release();
    }
  }

  @Override
  public List<UploadConfigChange> findByIds(final List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Returns the rows whose sequence_number is in ids, with one placeholder per id.
    _stringBuilder.append(" FROM upload_config_change WHERE sequence_number IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids. For ids [4, 9] the query is IN (?,?), with 4
    // bound at 1 and 9 at 2. An id absent from the table yields no row, and a repeated id still
    // yields its row only once.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
      final int _cursorIndexOfTargetDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_device_id");
      final int _cursorIndexOfEncryptedChange = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_change");
      final int _cursorIndexOfCleartextChange = CursorUtil.getColumnIndexOrThrow(_cursor, "cleartext_change");
      final int _cursorIndexOfWasSent = CursorUtil.getColumnIndexOrThrow(_cursor, "was_sent");
      // Rows are read in the order SQLite returns them, not in the order of ids.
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
      _statement.release();
    }
  }
}
