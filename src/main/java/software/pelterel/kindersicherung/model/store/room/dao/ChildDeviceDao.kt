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
    @Query("SELECT * FROM parent_child_devices ORDER BY device_id")
    fun observeAll(): LiveData<List<ChildDeviceItem>>

    /**
     * Hidden devices still show while they have a pending local change, and are sorted by that
     * change when present.
     */
    @Query("SELECT * FROM parent_child_devices WHERE hidden = 0 OR local_change IS NOT NULL ORDER BY IFNULL(local_change, device_id)")
    fun observeVisible(): LiveData<List<ChildDeviceItem>>

    /**
     * Counts devices whose local change is pending.
     */
    @Query("SELECT count(*) FROM parent_child_devices WHERE local_change IS NOT NULL")
    fun observePendingCount(): LiveData<Int>

    /**
     * An empty list deletes nothing.
     */
    @Query("DELETE FROM parent_child_devices WHERE device_id IN (:deviceIds)")
    fun deleteByDeviceIds(deviceIds: List<String>)

    @Query("SELECT * FROM parent_child_devices WHERE device_id = :deviceId LIMIT 1")
    fun findByDeviceId(deviceId: String): ChildDeviceItem?

    @Query("UPDATE parent_child_devices SET device_status = :deviceStatus WHERE device_id = :deviceId")
    fun updateDeviceStatus(deviceId: String, deviceStatus: String)

    @Insert
    fun insert(item: ChildDeviceItem)

    /**
     * Returns null both when no row matches and when the change is null.
     */
    @Query("SELECT local_change FROM parent_child_devices WHERE device_id = :deviceId")
    fun findLocalChange(deviceId: String): String?

    @Query("UPDATE parent_child_devices SET server_change = :serverChange WHERE device_id = :deviceId")
    fun updateServerChange(deviceId: String, serverChange: String)

    @Update
    fun update(item: ChildDeviceItem)

    @Query("DELETE FROM parent_child_devices WHERE device_id = :deviceId")
    fun deleteByDeviceId(deviceId: String)

    @Query("select * from parent_child_devices")
    fun findAll(): List<ChildDeviceItem>

    /**
     * Hiding keeps the row but clears its status.
     */
    @Query("update parent_child_devices set hidden = 1, device_status = '' where device_id = :deviceId")
    fun hideDevice(deviceId: String)

    @Query("delete from parent_child_devices")
    fun deleteAll()

    @Query("UPDATE parent_child_devices SET server_change = null WHERE device_id = :deviceId")
    fun clearServerChange(deviceId: String)

    /**
     * Returns an arbitrary row, or null when the table is empty.
     */
    @Query("SELECT * FROM parent_child_devices LIMIT 1")
    fun findFirst(): ChildDeviceItem?

    @Query("SELECT device_id FROM parent_child_devices")
    fun findAllDeviceIds(): List<ChildDeviceId>
}
