/*
 * Keeps the parent_child_devices table of a Room database, with rows found mostly by their text
 * device_id rather than their integer _id. Each write goes through a statement built once in the
 * constructor, runs in its own transaction, and returns the statement in a finally block. Each
 * read builds its query on each call and maps every cursor row to a ChildDeviceItem, or to a
 * ChildDeviceId for the id list. The three LiveData methods re-run their query whenever Room's
 * invalidation tracker reports a change to the table, so the writes here also refresh those
 * observers. local_change marks a pending row: setLocalChange sets it, firstPending finds one such
 * row and removePending clears it, while hidden holds NULL, 0 or 1 and is read back as a nullable
 * Boolean.
 */
package software.pelterel.kindersicherung.model.store.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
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
import java.util.concurrent.Callable;

import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceId;
import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceItem;

/**
 * Implements ChildDeviceDao on a single RoomDatabase. Every field is final and set in the
 * constructor. No SQL runs until a method is called.
 */
public final class ParentChildDeviceDaoImpl implements ChildDeviceDao {
    /**
     * The target of every query and transaction. Each method calls assertNotSuspendingTransaction
     * on it before touching the database, so a call made from inside a suspending transaction
     * fails fast.
     */
    private final RoomDatabase database;

    /**
     * Writes all seven columns of a ChildDeviceItem. The bind indexes 1 to 7 follow the column
     * order in its INSERT text.
     */
    private final EntityInsertionAdapter<ChildDeviceItem> insertAdapter;

    /**
     * Rewrites all seven columns of the row whose _id matches the item's id. The id is bound
     * twice, once as a value and once as the key.
     */
    private final EntityDeletionOrUpdateAdapter<ChildDeviceItem> updateAdapter;

    /**
     * Holds the single-purpose statements below. Each one is taken with acquire and must be given
     * back with release, which every write method does in its finally block so the statement can
     * be handed out again.
     */
    private final SharedSQLiteStatement clearLocalChangeStatement;

    private final SharedSQLiteStatement clearServerChangeStatement;

    private final SharedSQLiteStatement clearHiddenStatement;

    private final SharedSQLiteStatement setHiddenStatement;

    private final SharedSQLiteStatement setLocalChangeStatement;

    private final SharedSQLiteStatement setServerChangeStatement;

    private final SharedSQLiteStatement setDeviceStatusStatement;

    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Only builds the adapters and statement holders. Their SQL text is fixed here, and values are
     * bound later, per call.
     */
    public ParentChildDeviceDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter =
                new EntityInsertionAdapter<ChildDeviceItem>(database) {
                    @Override
                    public void bind(SupportSQLiteStatement statement, ChildDeviceItem value) {
                        // The id is bound as a plain long, and nullif(?, 0) in the SQL turns 0
                        // into NULL. For example, id 0 stores `_id` as nullif(0, 0) = NULL, while
                        // id 5 stores 5.
                        statement.bindLong(1, value.getId());
                        // Each nullable String gets an explicit bindNull instead of a bindString
                        // call with null, so a missing value becomes SQL NULL.
                        if (value.getDeviceId() == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, value.getDeviceId());
                        }
                        if (value.getDeviceStatus() == null) {
                            statement.bindNull(3);
                        } else {
                            statement.bindString(3, value.getDeviceStatus());
                        }
                        if (value.getLocalChange() == null) {
                            statement.bindNull(4);
                        } else {
                            statement.bindString(4, value.getLocalChange());
                        }
                        if (value.getServerChange() == null) {
                            statement.bindNull(5);
                        } else {
                            statement.bindString(5, value.getServerChange());
                        }
                        // lastChangeTime is a Long, so null stays SQL NULL rather than turning
                        // into 0. The read paths keep that difference by testing isNull.
                        if (value.getLastChangeTime() == null) {
                            statement.bindNull(6);
                        } else {
                            statement.bindLong(6, value.getLastChangeTime());
                        }
                        final Integer _tmp;
                        // Maps the Boolean to an Integer: true becomes 1, false becomes 0 and null
                        // stays null. The hidden column therefore holds one of three states, and
                        // the read paths map those states back.
                        _tmp = value.getHidden() == null ? null : value.getHidden() ? 1 : 0;
                        if (_tmp == null) {
                            statement.bindNull(7);
                        } else {
                            statement.bindLong(7, _tmp);
                        }
                    }

                    @Override
                    public String createQuery() {
                        // The order of the placeholders must match bind indexes 1 to 7. With OR
                        // ABORT, a constraint conflict aborts the statement with an exception
                        // instead of replacing an existing row.
                        return "INSERT OR ABORT INTO `parent_child_devices` (`_id`,`device_id`,`device_status`,`local_change`,`server_change`,`last_change_time`,`hidden`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
                    }
                };
        this.updateAdapter =
                new EntityDeletionOrUpdateAdapter<ChildDeviceItem>(database) {
                    @Override
                    public void bind(SupportSQLiteStatement statement, ChildDeviceItem value) {
                        // Indexes 1 to 7 repeat the insert binding exactly. The only addition is
                        // index 8, which supplies the key for the WHERE clause.
                        statement.bindLong(1, value.getId());
                        if (value.getDeviceId() == null) {
                            statement.bindNull(2);
                        } else {
                            statement.bindString(2, value.getDeviceId());
                        }
                        if (value.getDeviceStatus() == null) {
                            statement.bindNull(3);
                        } else {
                            statement.bindString(3, value.getDeviceStatus());
                        }
                        if (value.getLocalChange() == null) {
                            statement.bindNull(4);
                        } else {
                            statement.bindString(4, value.getLocalChange());
                        }
                        if (value.getServerChange() == null) {
                            statement.bindNull(5);
                        } else {
                            statement.bindString(5, value.getServerChange());
                        }
                        if (value.getLastChangeTime() == null) {
                            statement.bindNull(6);
                        } else {
                            statement.bindLong(6, value.getLastChangeTime());
                        }
                        final Integer _tmp;
                        _tmp = value.getHidden() == null ? null : value.getHidden() ? 1 : 0;
                        if (_tmp == null) {
                            statement.bindNull(7);
                        } else {
                            statement.bindLong(7, _tmp);
                        }
                        // The item's id is bound again as the WHERE key, so the row is matched by
                        // _id and not by device_id. If no row has that id, nothing changes and no
                        // error is raised.
                        statement.bindLong(8, value.getId());
                    }

                    @Override
                    public String createQuery() {
                        // The SET list also writes `_id` with the same value it is matched on. OR
                        // ABORT turns any constraint conflict into an exception.
                        return "UPDATE OR ABORT `parent_child_devices` SET `_id` = ?,`device_id` = ?,`device_status` = ?,`local_change` = ?,`server_change` = ?,`last_change_time` = ?,`hidden` = ? WHERE `_id` = ?";
                    }
                };
        this.clearLocalChangeStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // This matches on device_id, so every row with that device_id is cleared,
                        // not just one row.
                        return "UPDATE parent_child_devices SET local_change = NULL WHERE device_id = ?";
                    }
                };
        this.clearServerChangeStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // This is the server_change counterpart of the statement above, and it too
                        // affects every row with a matching device_id.
                        return "UPDATE parent_child_devices SET server_change = NULL WHERE device_id = ?";
                    }
                };
        this.clearHiddenStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // No WHERE clause, so every row is reset to NULL. observeVisible treats
                        // NULL as visible, so this unhides all devices at once.
                        return "UPDATE parent_child_devices SET hidden = NULL";
                    }
                };
        this.setHiddenStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // Only ever sets hidden to 1. Nothing in this DAO sets a single row back
                        // to 0; unhideAllDevices resets all rows.
                        return "UPDATE parent_child_devices SET hidden = 1 WHERE device_id = ?";
                    }
                };
        this.setLocalChangeStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // Parameter 1 is the new value and parameter 2 is the device id, which is
                        // the reverse of the setLocalChange argument order. The method binds them
                        // in the order this SQL expects.
                        return "UPDATE parent_child_devices SET local_change = ? WHERE device_id = ?";
                    }
                };
        this.setServerChangeStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // The same value-then-key parameter layout as the setLocalChange
                        // statement.
                        return "UPDATE parent_child_devices SET server_change = ? WHERE device_id = ?";
                    }
                };
        this.setDeviceStatusStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // The same value-then-key parameter layout. Here, parameter 1 is the new
                        // status.
                        return "UPDATE parent_child_devices SET device_status = ? WHERE device_id = ?";
                    }
                };
        this.deleteByIdStatement =
                new SharedSQLiteStatement(database) {
                    @Override
                    public String createQuery() {
                        // Deletes every row whose device_id equals the argument. If no row
                        // matches, nothing is deleted and no error is raised.
                        return "DELETE FROM parent_child_devices WHERE device_id = ?";
                    }
                };
    }

    /**
     * Inserts one row inside its own transaction. The transaction is marked successful only after
     * the insert returns, so an exception, such as one from OR ABORT, skips that mark and
     * endTransaction rolls the insert back.
     */
    @Override
    public void insert(ChildDeviceItem device) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(device);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Sets hidden to 1 on every row whose device_id matches. A null deviceId binds NULL, and
     * `device_id = NULL` is never true in SQL, so that call changes no rows.
     */
    @Override
    public void hideDevice(String deviceId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.setHiddenStatement.acquire();
        if (deviceId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, deviceId);
        }
        // The value is bound before the transaction starts. Releasing the statement in finally,
        // after endTransaction, returns it even when executeUpdateDelete throws.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.setHiddenStatement.release(_stmt);
        }
    }

    /**
     * Sets local_change to NULL for the given device. After that, firstPending no
     * longer returns this row.
     */
    @Override
    public void removePending(String deviceId) {
        // A null deviceId binds NULL here as well, so it clears nothing.
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearLocalChangeStatement.acquire();
        if (deviceId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, deviceId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearLocalChangeStatement.release(_stmt);
        }
    }

    /**
     * Clears server_change on the matching rows. Unlike local_change, no query in this class
     * selects rows by server_change; it is read back only as part of full rows.
     */
    @Override
    public void clearServerChange(String deviceId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearServerChangeStatement.acquire();
        if (deviceId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, deviceId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearServerChangeStatement.release(_stmt);
        }
    }

    /**
     * Returns one row that has a non-null local_change, or null if there is none. Because the
     * query has no ORDER BY, SQL does not fix which pending row comes back when several exist.
     */
    @Override
    public ChildDeviceItem firstPending() {
        final String _sql =
                "SELECT * FROM parent_child_devices WHERE local_change IS NOT NULL LIMIT 1";
        // The 0 is the argument count, since this SQL has no placeholders. The acquired query
        // object is given back by release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are found by name once, before any row is read.
            // getColumnIndexOrThrow throws if the result lacks a column, so a change to the
            // table's columns shows up here at once.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfDeviceId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfDeviceStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "device_status");
            final int _cursorIndexOfLocalChange =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "local_change");
            final int _cursorIndexOfServerChange =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "server_change");
            final int _cursorIndexOfLastChangeTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "last_change_time");
            final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
            final ChildDeviceItem _result;
            // moveToFirst is false for an empty result, and that is the only case in which this
            // method returns null.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpDeviceStatus;
                _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
                final String _tmpLocalChange;
                _tmpLocalChange = _cursor.getString(_cursorIndexOfLocalChange);
                final String _tmpServerChange;
                _tmpServerChange = _cursor.getString(_cursorIndexOfServerChange);
                // last_change_time is checked with isNull first, so a NULL column becomes a Java
                // null instead of going through getLong.
                final Long _tmpLastChangeTime;
                if (_cursor.isNull(_cursorIndexOfLastChangeTime)) {
                    _tmpLastChangeTime = null;
                } else {
                    _tmpLastChangeTime = _cursor.getLong(_cursorIndexOfLastChangeTime);
                }
                final Boolean _tmpHidden;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfHidden)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfHidden);
                }
                // NULL maps to null, 0 maps to false, and any other integer maps to true. For
                // example, a stored 2 reads back as true.
                _tmpHidden = _tmp == null ? null : _tmp != 0;
                _result =
                        new ChildDeviceItem(_tmpId, _tmpDeviceId, _tmpDeviceStatus, _tmpLocalChange, _tmpServerChange, _tmpLastChangeTime, _tmpHidden);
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
    public List<ChildDeviceId> findAllDeviceIds() {
        // Returns one ChildDeviceId per row, in the order of the cursor. Duplicate or NULL
        // device_id values come through as they are, and an empty table gives an empty list, never
        // null.
        final String _sql = "SELECT device_id FROM parent_child_devices";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfDeviceId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            // The list capacity is taken from the row count, so adding the rows never has to grow
            // it.
            final List<ChildDeviceId> _result =
                    new ArrayList<ChildDeviceId>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChildDeviceId _item;
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item = new ChildDeviceId(_tmpDeviceId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs the update adapter inside a transaction. The row is matched by the item's _id, and all
     * seven columns, including hidden and the change fields, are overwritten with the item's
     * values.
     */
    @Override
    public void update(ChildDeviceItem device) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(device);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Passing a null serverChange binds NULL, which has the same effect on that device as
     * clearServerChange.
     */
    @Override
    public void updateServerChange(String deviceId, String serverChange) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.setServerChangeStatement.acquire();
        if (serverChange == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, serverChange);
        }
        if (deviceId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, deviceId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.setServerChangeStatement.release(_stmt);
        }
    }

    /**
     * A non-null localStatus makes the matching rows candidates for firstPending. A null one binds
     * NULL, which has the same effect as removePending.
     */
    @Override
    public void setLocalChange(String deviceId, String localStatus) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.setLocalChangeStatement.acquire();
        if (localStatus == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, localStatus);
        }
        if (deviceId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, deviceId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.setLocalChangeStatement.release(_stmt);
        }
    }

    /**
     * Counts only rows where hidden is exactly 1, so rows with NULL or 0 are not counted. As long
     * as hidden holds only NULL, 0 or 1, which is all these writers store, this count plus the
     * size of observeVisible's list equals the total number of rows.
     */
    @Override
    public LiveData<Integer> countHiddenDevices() {
        final String _sql =
                "SELECT COUNT(1) FROM parent_child_devices WHERE hidden = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Registering the table name makes the Callable run again whenever a write marks
        // parent_child_devices as changed. The false means the query is not wrapped in a
        // transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[] {"parent_child_devices"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Each re-run reuses the same query object acquired above, reading through the
                // outer database field.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    // COUNT(1) returns exactly one row, and its value is 0 for an empty table. So
                    // the null branches return null only if the cursor behaves unexpectedly.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The LiveData may run the query any number of times, so the query cannot be released
            // after one call. It is released only when this Callable is finalized.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns a one-time snapshot of every row, hidden or not. An empty table gives an empty list.
     */
    @Override
    public List<ChildDeviceItem> findAll() {
        final String _sql = "SELECT * FROM parent_child_devices";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfDeviceId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfDeviceStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "device_status");
            final int _cursorIndexOfLocalChange =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "local_change");
            final int _cursorIndexOfServerChange =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "server_change");
            final int _cursorIndexOfLastChangeTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "last_change_time");
            final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
            final List<ChildDeviceItem> _result =
                    new ArrayList<ChildDeviceItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChildDeviceItem _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpDeviceStatus;
                _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
                final String _tmpLocalChange;
                _tmpLocalChange = _cursor.getString(_cursorIndexOfLocalChange);
                final String _tmpServerChange;
                _tmpServerChange = _cursor.getString(_cursorIndexOfServerChange);
                final Long _tmpLastChangeTime;
                if (_cursor.isNull(_cursorIndexOfLastChangeTime)) {
                    _tmpLastChangeTime = null;
                } else {
                    _tmpLastChangeTime = _cursor.getLong(_cursorIndexOfLastChangeTime);
                }
                final Boolean _tmpHidden;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfHidden)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfHidden);
                }
                _tmpHidden = _tmp == null ? null : _tmp != 0;
                _item =
                        new ChildDeviceItem(_tmpId, _tmpDeviceId, _tmpDeviceStatus, _tmpLocalChange, _tmpServerChange, _tmpLastChangeTime, _tmpHidden);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Binds no arguments because the statement has no placeholders. One execution resets hidden on
     * every row at once.
     */
    @Override
    public void unhideAllDevices() {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.clearHiddenStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearHiddenStatement.release(_stmt);
        }
    }

    /**
     * Emits the full table, hidden rows included, on first observation and again after each change
     * to the table.
     */
    @Override
    public LiveData<List<ChildDeviceItem>> observeAll() {
        final String _sql = "SELECT * FROM parent_child_devices";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return this.database.getInvalidationTracker().createLiveData(new String[] {"parent_child_devices"}, false, new Callable<List<ChildDeviceItem>>() {
            @Override
            public List<ChildDeviceItem> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "device_status");
                    final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "local_change");
                    final int _cursorIndexOfServerChange = CursorUtil.getColumnIndexOrThrow(_cursor, "server_change");
                    final int _cursorIndexOfLastChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_change_time");
                    final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
                    final List<ChildDeviceItem> _result = new ArrayList<ChildDeviceItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ChildDeviceItem _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDeviceId;
                        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        final String _tmpDeviceStatus;
                        _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
                        final String _tmpLocalChange;
                        _tmpLocalChange = _cursor.getString(_cursorIndexOfLocalChange);
                        final String _tmpServerChange;
                        _tmpServerChange = _cursor.getString(_cursorIndexOfServerChange);
                        final Long _tmpLastChangeTime;
                        if (_cursor.isNull(_cursorIndexOfLastChangeTime)) {
                            _tmpLastChangeTime = null;
                        } else {
                            _tmpLastChangeTime = _cursor.getLong(_cursorIndexOfLastChangeTime);
                        }
                        final Boolean _tmpHidden;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfHidden)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfHidden);
                        }
                        _tmpHidden = _tmp == null ? null : _tmp != 0;
                        _item = new ChildDeviceItem(_tmpId, _tmpDeviceId, _tmpDeviceStatus, _tmpLocalChange, _tmpServerChange, _tmpLastChangeTime, _tmpHidden);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<ChildDeviceItem>> observeVisible() {
        // "hidden = 0" alone would skip NULL rows, because a comparison with NULL is never true.
        // That is why "is NULL" is tested too, so rows touched by unhideAllDevices or never hidden
        // still appear.
        final String _sql =
                "SELECT * FROM parent_child_devices WHERE hidden is NULL OR hidden = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Like observeAll, this re-runs on every change to the table. That includes changes that
        // only make a row hidden, which drop the row from the next list.
        return this.database.getInvalidationTracker().createLiveData(new String[] {"parent_child_devices"}, false, new Callable<List<ChildDeviceItem>>() {
            @Override
            public List<ChildDeviceItem> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
                    final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "device_status");
                    final int _cursorIndexOfLocalChange = CursorUtil.getColumnIndexOrThrow(_cursor, "local_change");
                    final int _cursorIndexOfServerChange = CursorUtil.getColumnIndexOrThrow(_cursor, "server_change");
                    final int _cursorIndexOfLastChangeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_change_time");
                    final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
                    final List<ChildDeviceItem> _result = new ArrayList<ChildDeviceItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ChildDeviceItem _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDeviceId;
                        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                        final String _tmpDeviceStatus;
                        _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
                        final String _tmpLocalChange;
                        _tmpLocalChange = _cursor.getString(_cursorIndexOfLocalChange);
                        final String _tmpServerChange;
                        _tmpServerChange = _cursor.getString(_cursorIndexOfServerChange);
                        final Long _tmpLastChangeTime;
                        if (_cursor.isNull(_cursorIndexOfLastChangeTime)) {
                            _tmpLastChangeTime = null;
                        } else {
                            _tmpLastChangeTime = _cursor.getLong(_cursorIndexOfLastChangeTime);
                        }
                        final Boolean _tmpHidden;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfHidden)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfHidden);
                        }
                        // Given the WHERE clause, every row returned here has hidden as null or
                        // false.
                        _tmpHidden = _tmp == null ? null : _tmp != 0;
                        _item = new ChildDeviceItem(_tmpId, _tmpDeviceId, _tmpDeviceStatus, _tmpLocalChange, _tmpServerChange, _tmpLastChangeTime, _tmpHidden);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns local_change for the first row whose device_id matches. The result is null both when
     * no row matches and when the row's local_change is NULL, so a null result cannot tell those
     * two cases apart.
     */
    @Override
    public String findLocalChange(String id) {
        final String _sql =
                "SELECT local_change FROM parent_child_devices WHERE device_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(this.database, _statement, false, null);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is local_change, the only column selected.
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

    /**
     * Looks the row up by its text device_id, not by the integer _id. If several rows share the
     * device_id, the first one the cursor returns wins, and null means no match.
     */
    @Override
    public ChildDeviceItem findById(String id) {
        final String _sql =
                "SELECT * FROM parent_child_devices WHERE device_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor =
                DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfDeviceId =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
            final int _cursorIndexOfDeviceStatus =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "device_status");
            final int _cursorIndexOfLocalChange =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "local_change");
            final int _cursorIndexOfServerChange =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "server_change");
            final int _cursorIndexOfLastChangeTime =
                    CursorUtil.getColumnIndexOrThrow(_cursor, "last_change_time");
            final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
            final ChildDeviceItem _result;
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpDeviceId;
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                final String _tmpDeviceStatus;
                _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
                final String _tmpLocalChange;
                _tmpLocalChange = _cursor.getString(_cursorIndexOfLocalChange);
                final String _tmpServerChange;
                _tmpServerChange = _cursor.getString(_cursorIndexOfServerChange);
                final Long _tmpLastChangeTime;
                if (_cursor.isNull(_cursorIndexOfLastChangeTime)) {
                    _tmpLastChangeTime = null;
                } else {
                    _tmpLastChangeTime = _cursor.getLong(_cursorIndexOfLastChangeTime);
                }
                final Boolean _tmpHidden;
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfHidden)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfHidden);
                }
                // The same three-way hidden mapping as firstPending, so a stored NULL is returned
                // as a null Boolean.
                _tmpHidden = _tmp == null ? null : _tmp != 0;
                _result =
                        new ChildDeviceItem(_tmpId, _tmpDeviceId, _tmpDeviceStatus, _tmpLocalChange, _tmpServerChange, _tmpLastChangeTime, _tmpHidden);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * childDeviceIds must not be null, because size() is called on it. The SQL is built and
     * compiled on every call, since the number of placeholders depends on the list.
     */
    @Override
    public void deleteByDeviceIds(List<String> childDeviceIds) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM parent_child_devices WHERE device_id IN (");
        final int _inputSize = childDeviceIds.size();
        // Appends one placeholder for each element. For example, three ids give "DELETE FROM
        // parent_child_devices WHERE device_id IN (?,?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound in iteration order to indexes starting at 1. A null element binds NULL and
        // matches no row.
        for (String _item : childDeviceIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Unlike the other setters, this method has no null branch before bindString, so both
     * arguments must be non-null.
     */
    @Override
    public void updateDeviceStatus(String deviceId, String deviceStatus) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.setDeviceStatusStatement.acquire();
        _stmt.bindString(1, deviceStatus);
        _stmt.bindString(2, deviceId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.setDeviceStatusStatement.release(_stmt);
        }
    }

    /**
     * Calls bindString directly, so deviceId must be non-null. Every row with that device_id is
     * removed in one transaction.
     */
    @Override
    public void deleteById(String deviceId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        _stmt.bindString(1, deviceId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(_stmt);
        }
    }
}
