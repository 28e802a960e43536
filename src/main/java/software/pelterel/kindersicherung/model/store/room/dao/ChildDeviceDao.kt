/*
 * Keeps rows of child devices, looked up by device_id rather than _id, each with its status, a
 * pending local change, a server change and a hidden flag. A local change stays set until
 * removePending clears it, so firstPending keeps returning that row until then. hidden uses NULL
 * and 1, and NULL counts as visible.
 */
package software.pelterel.kindersicherung.model.store.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceId
import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceItem

@Dao
interface ChildDeviceDao {
    @Query("SELECT * FROM parent_child_devices")
    fun observeAll(): LiveData<List<ChildDeviceItem>>

    /**
     * A device that was never hidden (NULL) or was un-hidden shows.
     */
    @Query("SELECT * FROM parent_child_devices WHERE hidden is NULL OR hidden = 0")
    fun observeVisible(): LiveData<List<ChildDeviceItem>>

    /**
     * Counts hidden devices.
     */
    @Query("SELECT COUNT(1) FROM parent_child_devices WHERE hidden = 1")
    fun countHiddenDevices(): LiveData<Int>

    /**
     * Room expands the list into one placeholder per id; an empty list matches no rows.
     */
    @Query("DELETE FROM parent_child_devices WHERE device_id IN (:deviceIds)")
    fun deleteByDeviceIds(deviceIds: List<String>)

    /**
     * Returns null when no row has this device_id.
     */
    @Query("SELECT * FROM parent_child_devices WHERE device_id = :deviceId")
    fun findById(deviceId: String): ChildDeviceItem?

    @Query("UPDATE parent_child_devices SET device_status = :deviceStatus WHERE device_id = :deviceId")
    fun updateDeviceStatus(deviceId: String, deviceStatus: String)

    @Insert
    fun insert(item: ChildDeviceItem)

    /**
     * Returns null both when the device has no row and when it has no pending change.
     */
    @Query("SELECT local_change FROM parent_child_devices WHERE device_id = :deviceId")
    fun findLocalChange(deviceId: String): String?

    @Query("UPDATE parent_child_devices SET local_change = :localChange WHERE device_id = :deviceId")
    fun setLocalChange(deviceId: String, localChange: String?)

    @Query("UPDATE parent_child_devices SET server_change = :serverChange WHERE device_id = :deviceId")
    fun updateServerChange(deviceId: String, serverChange: String)

    /**
     * Matches on the _id primary key, so the item must carry the stored row's _id, not only its
     * deviceId.
     */
    @Update
    fun update(item: ChildDeviceItem)

    @Query("DELETE FROM parent_child_devices WHERE device_id = :deviceId")
    fun deleteById(deviceId: String)

    @Query("SELECT * FROM parent_child_devices")
    fun findAll(): List<ChildDeviceItem>

    /**
     * Hiding keeps the row and its status.
     */
    @Query("UPDATE parent_child_devices SET hidden = 1 WHERE device_id = :deviceId")
    fun hideDevice(deviceId: String)

    /**
     * Resets the flag to NULL rather than 0; observeVisible shows both.
     */
    @Query("UPDATE parent_child_devices SET hidden = NULL")
    fun unhideAllDevices()

    @Query("UPDATE parent_child_devices SET local_change = NULL WHERE device_id = :deviceId")
    fun removePending(deviceId: String)

    @Query("UPDATE parent_child_devices SET server_change = null WHERE device_id = :deviceId")
    fun clearServerChange(deviceId: String)

    /**
     * Returns any one row with a pending local change, or null when there is none.
     */
    @Query("SELECT * FROM parent_child_devices WHERE local_change IS NOT NULL LIMIT 1")
    fun firstPending(): ChildDeviceItem?

    @Query("SELECT device_id FROM parent_child_devices")
    fun findAllDeviceIds(): List<ChildDeviceId>
}
