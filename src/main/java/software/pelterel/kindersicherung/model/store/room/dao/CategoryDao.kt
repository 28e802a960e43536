/*
 * Stores categories and updates their fields one column at a time by _id, except rename, which
 * matches on title. observeAll reports each change as LiveData, while findAll reads once on the
 * calling thread.
 */
package software.pelterel.kindersicherung.model.store.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import software.pelterel.kindersicherung.model.store.room.entities.CategoryItem

@Dao
interface CategoryDao {
    @Query("SELECT * FROM categories")
    fun observeAll(): LiveData<List<CategoryItem>>

    @Query("SELECT * FROM categories")
    fun findAll(): List<CategoryItem>

    @Query("SELECT * FROM categories WHERE title = :title LIMIT 1")
    fun getByName(title: String): CategoryItem?

    @Query("UPDATE categories SET title = :newTitle WHERE title = :oldTitle")
    fun rename(oldTitle: String, newTitle: String)

    /**
     * Returns the new row's id. An id of 0 in the item lets Room generate it, as
     * CategoryItem.createDefault does.
     */
    @Insert
    fun insert(item: CategoryItem): Long

    /**
     * Apps rows with this category_id stay in place; CategoryAppDao.deleteByCategoryId removes
     * them.
     */
    @Query("DELETE FROM categories WHERE _id = :id")
    fun deleteById(id: Int)

    @Query("SELECT * FROM categories WHERE _id = :id LIMIT 1")
    fun findById(id: Int): CategoryItem?

    @Query("UPDATE categories SET time_configuration = :timeConfiguration WHERE _id = :id")
    fun updateTimeLimits(id: Int, timeConfiguration: String)

    @Query("UPDATE categories SET last_use = :dayLastUse, last_use_duration = :lastUseDuration WHERE _id = :id")
    fun updateLastUse(id: Int, dayLastUse: String?, lastUseDuration: Int)

    @Query("UPDATE categories SET temporarily_blocked = :temporarilyBlocked WHERE _id = :id")
    fun updateBlocked(id: Int, temporarilyBlocked: Boolean)

    @Query("UPDATE categories SET extra_time = :extraTime WHERE _id = :id")
    fun updateExtraTime(id: Int, extraTime: Int)
}
