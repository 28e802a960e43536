/*
 * Maps packages to categories in the apps table, with live and one-shot reads, and deletes by row,
 * by package or by category.
 */
package software.pelterel.kindersicherung.model.store.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import software.pelterel.kindersicherung.model.store.room.entities.CategoryAppItem

@Dao
interface CategoryAppDao {
    @Query("SELECT * FROM apps ORDER BY category_id ASC")
    fun observeAll(): LiveData<List<CategoryAppItem>>

    @Query("SELECT * FROM apps WHERE package = :packageName LIMIT 1")
    fun findByPackageName(packageName: String): CategoryAppItem?

    @Insert
    fun insert(item: CategoryAppItem)

    @Query("DELETE FROM apps WHERE _id = :id")
    fun deleteById(id: Int)

    @Query("SELECT * FROM apps")
    fun findAll(): List<CategoryAppItem>

    /**
     * package is not unique, so every row of that package is removed, while findByPackageName
     * returns just one of them, or null.
     */
    @Query("DELETE FROM apps WHERE package = :packageName")
    fun deleteByPackageName(packageName: String)

    @Query("DELETE FROM apps WHERE category_id = :categoryId")
    fun deleteByCategoryId(categoryId: Int)
}
