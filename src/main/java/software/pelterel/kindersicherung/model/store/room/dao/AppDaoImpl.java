/*
 * Maps apps rows, which assign a package to a category id, to CategoryAppItem through RowDaoImpl.
 * It reads single rows or all rows, observes the table and deletes by row id, package or category.
 */
package software.pelterel.kindersicherung.model.store.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.List;

import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem;

/**
 * Room DAO for the apps table, written by hand; each method runs the SQL of its
 * {@link CategoryAppDao} annotation.
 */
public final class AppDaoImpl extends RowDaoImpl<CategoryAppItem> implements CategoryAppDao {
    public AppDaoImpl(RoomDatabase database) {
        super(database, "apps");
    }

    @Override
    protected CategoryAppItem read(Cursor cursor) {
        return new CategoryAppItem(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("package")),
                cursor.getInt(cursor.getColumnIndexOrThrow("category_id")));
    }

    @Override
    public LiveData<List<CategoryAppItem>> observeAll() {
        // Ordering by category_id keeps the apps of one category together, but their order within
        // a category is not fixed.
        return observe("SELECT * FROM apps ORDER BY category_id ASC");
    }

    @Override
    public CategoryAppItem findByPackageName(String packageName) {
        // Gives null when the package has no row; if several rows share the package, which one
        // comes back is unspecified.
        return queryFirst("SELECT * FROM apps WHERE package = ? LIMIT 1", packageName);
    }

    @Override
    public void insert(CategoryAppItem item) {
        // An id of 0 becomes NULL so SQLite assigns a new _id, and a clash with an existing _id
        // aborts the insert.
        execute("INSERT OR ABORT INTO `apps` (`_id`,`package`,`category_id`) VALUES (nullif(?, 0),?,?)",
                true, item.getId(), item.getPackageName(), item.getCategoryId());
    }

    @Override
    public void deleteById(int id) {
        execute("DELETE FROM apps WHERE _id = ?", false, id);
    }

    @Override
    public List<CategoryAppItem> findAll() {
        return query("SELECT * FROM apps");
    }

    @Override
    public void deleteByPackageName(String packageName) {
        // Removes the package from every category it is assigned to.
        execute("DELETE FROM apps WHERE package = ?", false, packageName);
    }

    @Override
    public void deleteByCategoryId(int categoryId) {
        // Removes only the assignments; the categories row itself stays.
        execute("DELETE FROM apps WHERE category_id = ?", false, categoryId);
    }
}
