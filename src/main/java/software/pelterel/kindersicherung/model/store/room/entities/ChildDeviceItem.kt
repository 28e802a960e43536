/*
 * Row of parent_child_devices. A null localChange means no change is pending, and hidden is null
 * for a device that was never hidden or was unhidden again.
 */
package software.pelterel.kindersicherung.model.store.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "parent_child_devices")
data class ChildDeviceItem(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Int,

    @ColumnInfo(name = "device_id")
    val deviceId: String,

    @ColumnInfo(name = "device_status")
    val deviceStatus: String,

    @ColumnInfo(name = "local_change")
    val localChange: String?,

    @ColumnInfo(name = "server_change")
    val serverChange: String?,

    @ColumnInfo(name = "last_change_time")
    val lastChangeTime: Long?,

    @ColumnInfo(name = "hidden")
    val hidden: Boolean?
)
