/*
 * Row of categories. The four nullable columns stay null until the matching CategoryDao update
 * runs, and older rows received them as NULL from the migrations.
 */
package software.pelterel.kindersicherung.model.store.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class CategoryItem(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Int,

    @ColumnInfo(name = "title")
    val title: String,

    @ColumnInfo(name = "time_configuration")
    val timeConfiguration: String,

    @ColumnInfo(name = "last_use")
    val dayLastUse: String?,

    @ColumnInfo(name = "last_use_duration")
    val lastUseDuration: Int?,

    @ColumnInfo(name = "extra_time")
    val extraTime: Int?,

    @ColumnInfo(name = "temporarily_blocked")
    val temporarilyBlocked: Boolean?
) {
    companion object {
        /**
         * Id 0 lets Room generate the key on insert, and all usage fields start as null.
         */
        fun createDefault(title: String): CategoryItem {
            return CategoryItem(0, title, "", null, null, null, null)
        }
    }
}
