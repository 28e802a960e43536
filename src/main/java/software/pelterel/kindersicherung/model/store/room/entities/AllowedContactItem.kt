/*
 * Row of the allowedcontacts table; passing id 0 on insert lets SQLite assign the next _id.
 */
package software.pelterel.kindersicherung.model.store.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "allowedcontacts")
data class AllowedContactItem(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Int,

    @ColumnInfo(name = "display_name")
    val displayName: String,

    @ColumnInfo(name = "phone_number")
    val phoneNumber: String
)
