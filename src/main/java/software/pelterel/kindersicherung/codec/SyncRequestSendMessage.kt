/*
 * Holds one message queued for a receiver device and writes it as a JSON object with its numeric
 * sequence id, receiver and content.
 */
package software.pelterel.kindersicherung.codec

import android.util.JsonWriter

data class SyncRequestSendMessage(
    val sequenceId: Long,
    val receiverDeviceId: String,
    val content: String,
) {
    fun writeJson(writer: JsonWriter) {
        writer.beginObject()
        writer.name("sequenceId").value(sequenceId)
        writer.name("receiverDeviceId").value(receiverDeviceId)
        writer.name("content").value(content)
        writer.endObject()
    }
}
