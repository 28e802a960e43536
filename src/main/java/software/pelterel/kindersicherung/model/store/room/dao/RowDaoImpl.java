/*
 * Serves as the base for the hand-written DAOs. A subclass supplies read for the current cursor
 * row and passes SQL with its arguments. query collects every row, queryFirst takes the first,
 * observe wraps query in LiveData tied to the table, and execute runs one write statement.
 */
package software.pelterel.kindersicherung.model.store.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * What the hand-written DAOs of one table share: reads map each row with {@link #read(Cursor)},
 * and every write runs in its own transaction. Values are bound as parameters, never put into the
 * SQL.
 */
abstract class RowDaoImpl<T> {
    protected final RoomDatabase database;

    /**
     * Used only by observe, so it must name the table the observed SQL reads, or the LiveData will
     * not refresh.
     */
    private final String table;

    RowDaoImpl(RoomDatabase database, String table) {
        this.database = database;
        this.table = table;
    }

    protected abstract T read(Cursor cursor);

    protected List<T> query(String sql, Object... args) {
        this.database.assertNotSuspendingTransaction();
        // The false and null mean no copy of the cursor and no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.database, new SimpleSQLiteQuery(sql, args), false, null);
        try {
            // Sized to the row count, so the list does not grow while filling.
            final List<T> _result = new ArrayList<T>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(read(_cursor));
            }
            return _result;
        } finally {
            // The cursor is closed even when read throws.
            _cursor.close();
        }
    }

    protected T queryFirst(String sql, Object... args) {
        final List<T> _result = query(sql, args);
        // An empty result gives null.
        return _result.isEmpty() ? null : _result.get(0);
    }

    /**
     * Reruns the query whenever this DAO's table is written.
     */
    protected LiveData<List<T>> observe(final String sql) {
        // The false means the rerun query is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[] {this.table}, false, () -> query(sql));
    }

    protected long execute(String sql, boolean insert, Object... args) {
        this.database.assertNotSuspendingTransaction();
        // A new statement is compiled on every call.
        final SupportSQLiteStatement _stmt = this.database.compileStatement(sql);
        SimpleSQLiteQuery.bind(_stmt, args);
        this.database.beginTransaction();
        try {
            // An insert returns the new row id; an update or delete returns the count of changed
            // rows, for example 0 when nothing matched.
            final long _result = insert ? _stmt.executeInsert() : _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            // If the statement threw, setTransactionSuccessful was never reached, so
            // endTransaction rolls the write back.
            this.database.endTransaction();
        }
    }
}
