/*
 * Describes a status to be stored for a list of receiver devices and writes it as one JSON object
 * inside SyncRequest's putStatus array.
 */
package software.pelterel.kindersicherung.codec

import android.util.JsonWriter

data class SyncRequestPutStatus(
    val statusId: String,
    val receiverDeviceIds: List<String>,
    val newContent: String?,
) {
    fun writeJson(writer: JsonWriter) {
        writer.beginObject()
        writer.name("statusId").value(statusId)
        writer.name("receiverDeviceIds").beginArray()
        for (id in receiverDeviceIds) {
            writer.value(id)
        }
        writer.endArray()
        // A null newContent leaves the key out entirely instead of writing a JSON null.
        if (newContent != null) {
            writer.name("newContent").value(newContent)
        }
        writer.endObject()
    }
}
