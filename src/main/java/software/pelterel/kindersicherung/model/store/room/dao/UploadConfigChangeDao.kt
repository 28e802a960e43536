/*
 * Queues configuration changes for child devices. Each is keyed by a caller-chosen sequence number
 * and flagged once sent. findUnsent hands out batches whose sequence numbers markAsSent then
 * flags.
 */
package software.pelterel.kindersicherung.model.store.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import software.pelterel.kindersicherung.model.store.room.entities.UploadConfigChange

@Dao
interface UploadConfigChangeDao {
    /**
     * At most 10 changes that were not sent yet, in no fixed order.
     */
    @Query("SELECT * FROM upload_config_change WHERE was_sent = 0 LIMIT 10")
    fun findUnsent(): List<UploadConfigChange>

    @Query("SELECT * FROM upload_config_change WHERE sequence_number IN (:ids)")
    fun findByIds(ids: List<Long>): List<UploadConfigChange>

    @Query("SELECT * FROM upload_config_change WHERE target_device_id = :targetDeviceId")
    fun findByTargetDeviceId(targetDeviceId: String): List<UploadConfigChange>

    /**
     * A change with an existing sequence number replaces the stored row, including its was_sent
     * flag.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(change: UploadConfigChange)

    /**
     * Rows are matched by sequence_number; changes with no stored row are skipped.
     */
    @Update
    fun updateAll(changes: List<UploadConfigChange>)

    @Query("UPDATE upload_config_change SET was_sent = 1 WHERE sequence_number IN (:ids)")
    fun markAsSent(ids: List<Long>)
}
