/*
 * Turns stored child device rows into a DeviceList, either once through getDevices or as LiveData
 * through observeDevices, which converts every list the database emits again. Both paths share
 * convertEntities, which parses each row's JSON columns and drops rows whose status cannot be
 * read.
 */
package software.pelterel.kindersicherung.device

import android.content.Context
import android.util.JsonReader
import androidx.lifecycle.LiveData
import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.extensions.map
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceItem
import software.pelterel.kindersicherung.status.ChildDeviceStatus
import java.io.StringReader

/**
 * Repository for child devices.
 */
object ChildDeviceRepository {
    /**
     * includeDeleted picks observeAll over observeVisible, and the map step runs convertEntities
     * on each new list the query emits.
     */
    fun observeDevices(context: Context, includeDeleted: Boolean): LiveData<DeviceList> {
        val db = AppDatabaseHolder.getDatabase(context)
        return (
            if (includeDeleted) {
                db.childDeviceDao().observeAll()
            } else {
                db.childDeviceDao().observeVisible()
            }
        ).map {
            convertEntities(it)
        }
    }

    fun getDevices(context: Context): DeviceList {
        return convertEntities(
            AppDatabaseHolder.getDatabase(context).childDeviceDao().findAll()
        )
    }

    /**
     * Null and empty strings both give null without parsing, so an empty column reads the same as
     * no difference.
     */
    private fun parseConfigDifference(json: String?): ConfigurationDifference? {
        return if (json == null || json.isEmpty()) {
            null
        } else try {
            ConfigurationDifference.fromJson(JsonReader(StringReader(json)))
        } catch (e: Exception) {
            // unparsable differences are treated as absent
            null
        }
    }

    /**
     * A row whose status JSON fails to parse is left out entirely, while a bad difference column
     * only becomes null, so the result may hold fewer devices than items. A null lastChangeTime
     * becomes 0.
     */
    private fun convertEntities(items: List<ChildDeviceItem>): DeviceList {
        val result: MutableList<ChildDevice> = ArrayList()
        for (item in items) {
            try {
                val device = ChildDevice(
                    item.deviceId,
                    item.lastChangeTime ?: 0L,
                    ChildDeviceStatus.read(JsonReader(StringReader(item.deviceStatus))),
                    parseConfigDifference(item.serverChange),
                    parseConfigDifference(item.localChange)
                )
                result.add(device)
            } catch (e: Exception) {
                // entries that cannot be parsed are skipped
            }
        }
        return DeviceList(result)
    }
}
