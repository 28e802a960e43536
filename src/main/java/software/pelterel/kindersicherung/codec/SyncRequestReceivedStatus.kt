/*
 * Carries one received status, identified by sender, status id and content hash, and converts it
 * to and from a flat JSON object. writeJson emits all three keys, and parse reads them back in any
 * order.
 */
package software.pelterel.kindersicherung.codec

import android.util.JsonReader
import android.util.JsonWriter

data class SyncRequestReceivedStatus(
    val senderDeviceId: String,
    val statusId: String,
    val contentHash: String,
) {
    fun writeJson(writer: JsonWriter) {
        writer.beginObject()
        writer.name("senderDeviceId").value(senderDeviceId)
        writer.name("statusId").value(statusId)
        writer.name("contentHash").value(contentHash)
        writer.endObject()
    }

    companion object Parser {
        /**
         * Expects the reader to be positioned at the start of an object, skips unknown keys, and
         * leaves the reader just past the closing brace.
         */
        fun parse(reader: JsonReader): SyncRequestReceivedStatus {
            var senderDeviceId: String? = null
            var statusId: String? = null
            var contentHash: String? = null
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "senderDeviceId" -> senderDeviceId = reader.nextString()
                    "statusId" -> statusId = reader.nextString()
                    "contentHash" -> contentHash = reader.nextString()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            // A missing key throws NullPointerException here rather than producing a partial
            // object. A repeated key keeps its last value.
            return SyncRequestReceivedStatus(senderDeviceId!!, statusId!!, contentHash!!)
        }
    }
}
