/*
 * Maps allowedcontacts rows to AllowedContactItem and hands querying, binding and transactions to
 * RowDaoImpl. observeAll yields a live list, and insert and deleteById write single rows.
 */
package software.pelterel.kindersicherung.model.store.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.List;

import software.pelterel.kindersicherung.model.store.room.entities.AllowedContactItem;

/**
 * Room DAO for the allowedcontacts table, written by hand; each method runs the SQL of its
 * {@link AllowedContactDao} annotation.
 */
public final class AllowedContactDaoImpl extends RowDaoImpl<AllowedContactItem> implements AllowedContactDao {
    public AllowedContactDaoImpl(RoomDatabase database) {
        super(database, "allowedcontacts");
    }

    @Override
    protected AllowedContactItem read(Cursor cursor) {
        // Columns are found by name, so their order in SELECT * does not matter; a missing column
        // throws.
        return new AllowedContactItem(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("display_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("phone_number")));
    }

    @Override
    public LiveData<List<AllowedContactItem>> observeAll() {
        // NOCASE folds only ASCII letters, so "anna" sorts before "Bernd".
        return observe("SELECT * FROM allowedcontacts ORDER BY display_name COLLATE NOCASE");
    }

    @Override
    public void insert(AllowedContactItem contact) {
        // nullif turns an id of 0 into NULL so SQLite picks a new _id; OR ABORT makes a clash with
        // an existing _id fail. The returned row id is discarded here.
        execute("INSERT OR ABORT INTO `allowedcontacts` (`_id`,`display_name`,`phone_number`) VALUES (nullif(?, 0),?,?)",
                true, contact.getId(), contact.getDisplayName(), contact.getPhoneNumber());
    }

    @Override
    public void deleteById(int id) {
        // An id that does not exist deletes nothing and raises no error.
        execute("DELETE FROM allowedcontacts WHERE _id = ?", false, id);
    }
}
