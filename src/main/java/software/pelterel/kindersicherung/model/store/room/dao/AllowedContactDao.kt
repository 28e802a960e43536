/*
 * Reads, adds and removes allowed contacts. observeAll yields a LiveData that Room queries again
 * whenever the allowedcontacts table changes, sorted by name without regard to case.
 */
package software.pelterel.kindersicherung.model.store.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import software.pelterel.kindersicherung.model.store.room.entities.AllowedContactItem

@Dao
interface AllowedContactDao {
    @Query("SELECT * FROM allowedcontacts ORDER BY display_name COLLATE NOCASE")
    fun observeAll(): LiveData<List<AllowedContactItem>>

    @Insert
    fun insert(contact: AllowedContactItem)

    @Query("DELETE FROM allowedcontacts WHERE _id = :id")
    fun deleteById(id: Int)
}
