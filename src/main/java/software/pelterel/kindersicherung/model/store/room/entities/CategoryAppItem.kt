/*
 * Links one package to a category by that category's _id, as a row of the apps table; id 0 is
 * generated on insert.
 */
package software.pelterel.kindersicherung.model.store.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "apps")
data class CategoryAppItem(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Int,

    @ColumnInfo(name = "package")
    val packageName: String,

    @ColumnInfo(name = "category_id")
    val categoryId: Int
)
