/*
 * Maps categories rows to CategoryItem and runs every category query and write through RowDaoImpl.
 * Reads return whole rows. Updates change one or two columns of the row with a given _id, except
 * rename, which matches by title. The usage, extra-time and blocked columns may be NULL, and read
 * keeps them as null instead of 0.
 */
package software.pelterel.kindersicherung.model.store.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.List;

import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem;

/**
 * Room DAO for the categories table, written by hand; each method runs the SQL of its
 * {@link CategoryDao} annotation.
 */
public final class CategoryDaoImpl extends RowDaoImpl<CategoryItem> implements CategoryDao {
    public CategoryDaoImpl(RoomDatabase database) {
        super(database, "categories");
    }

    @Override
    protected CategoryItem read(Cursor cursor) {
        // These indexes are looked up once because each is used twice, once for the NULL check and
        // once for the read.
        final int _lastUseDuration = cursor.getColumnIndexOrThrow("last_use_duration");
        final int _extraTime = cursor.getColumnIndexOrThrow("extra_time");
        final int _temporarilyBlocked = cursor.getColumnIndexOrThrow("temporarily_blocked");
        // temporarily_blocked holds an integer: 1 reads as true, 0 as false and NULL as null.
        return new CategoryItem(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("title")),
                cursor.getString(cursor.getColumnIndexOrThrow("time_configuration")),
                cursor.getString(cursor.getColumnIndexOrThrow("last_use")),
                cursor.isNull(_lastUseDuration) ? null : cursor.getInt(_lastUseDuration),
                cursor.isNull(_extraTime) ? null : cursor.getInt(_extraTime),
                cursor.isNull(_temporarilyBlocked) ? null : cursor.getInt(_temporarilyBlocked) != 0);
    }

    @Override
    public LiveData<List<CategoryItem>> observeAll() {
        // The LiveData reruns this query after every write to categories through
        // RowDaoImpl.execute.
        return observe("SELECT * FROM categories");
    }

    @Override
    public List<CategoryItem> findAll() {
        return query("SELECT * FROM categories");
    }

    @Override
    public CategoryItem getByName(String title) {
        // Gives null when no category has this title; LIMIT 1 returns a single row even if the
        // title repeats.
        return queryFirst("SELECT * FROM categories WHERE title = ? LIMIT 1", title);
    }

    @Override
    public void rename(String oldTitle, String newTitle) {
        // Changes every row with the old title; apps rows point at category_id, so their
        // assignments follow the renamed category.
        execute("UPDATE categories SET title = ? WHERE title = ?", false, newTitle, oldTitle);
    }

    /**
     * An id of 0 becomes NULL, so SQLite assigns a fresh _id.
     */
    @Override
    public long insert(CategoryItem item) {
        // Booleans are bound as 1 or 0 and null values as NULL; the row id that executeInsert
        // reports is returned.
        return execute("INSERT OR ABORT INTO `categories` (`_id`,`title`,`time_configuration`,`last_use`,`last_use_duration`,`extra_time`,`temporarily_blocked`) VALUES (nullif(?, 0),?,?,?,?,?,?)",
                true, item.getId(), item.getTitle(), item.getTimeConfiguration(), item.getDayLastUse(),
                item.getLastUseDuration(), item.getExtraTime(), item.getTemporarilyBlocked());
    }

    @Override
    public void deleteById(int id) {
        execute("DELETE FROM categories WHERE _id = ?", false, id);
    }

    @Override
    public CategoryItem findById(int id) {
        // Gives null when no row has this id.
        return queryFirst("SELECT * FROM categories WHERE _id = ? LIMIT 1", id);
    }

    @Override
    public void updateTimeLimits(int id, String timeConfiguration) {
        execute("UPDATE categories SET time_configuration = ? WHERE _id = ?", false, timeConfiguration, id);
    }

    @Override
    public void updateLastUse(int id, String dayLastUse, int lastUseDuration) {
        // The day and its duration are written together in one statement, and extra_time is left
        // untouched.
        execute("UPDATE categories SET last_use = ?, last_use_duration = ? WHERE _id = ?", false, dayLastUse, lastUseDuration, id);
    }

    @Override
    public void updateBlocked(int id, boolean temporarilyBlocked) {
        // The boolean is bound as 1 or 0, which read turns back with != 0.
        execute("UPDATE categories SET temporarily_blocked = ? WHERE _id = ?", false, temporarilyBlocked, id);
    }

    @Override
    public void updateExtraTime(int id, int extraTime) {
        // An id that does not exist changes no row.
        execute("UPDATE categories SET extra_time = ? WHERE _id = ?", false, extraTime, id);
    }
}
