/*
 * Single-column result holding device_id for ChildDeviceDao.findAllDeviceIds.
 */
package software.pelterel.kindersicherung.model.store.room.entities

import androidx.room.ColumnInfo

data class ChildDeviceId(
    @ColumnInfo(name = "device_id")
    val deviceId: String
)
