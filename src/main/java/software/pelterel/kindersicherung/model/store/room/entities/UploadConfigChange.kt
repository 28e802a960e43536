/*
 * One queued configuration change for targetDeviceId, stored in both encrypted and clear form.
 * sequenceNumber is not generated, so the caller's value is the key, and inserting it again
 * replaces the row.
 */
package software.pelterel.kindersicherung.model.store.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "upload_config_change")
data class UploadConfigChange(
    @PrimaryKey
    @ColumnInfo(name = "sequence_number")
    val sequenceNumber: Long,

    @ColumnInfo(name = "target_device_id")
    val targetDeviceId: String,

    @ColumnInfo(name = "encrypted_change")
    val encryptedChange: String,

    @ColumnInfo(name = "cleartext_change")
    val cleartextChange: String,

    @ColumnInfo(name = "was_sent")
    val wasSent: Boolean
)
