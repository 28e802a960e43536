/*
 * Parses one new message from a sync response. The message is a JSON object holding a message id,
 * a sender device id and content, and its keys may come in any order.
 */
package software.pelterel.kindersicherung.codec

import android.util.JsonReader

data class SyncResponseMessage(
    val messageId: String,
    val senderDeviceId: String,
    val content: String,
) {
    companion object Parser {
        fun parse(reader: JsonReader): SyncResponseMessage {
            var messageId: String? = null
            var senderDeviceId: String? = null
            var content: String? = null

            reader.beginObject()
            // Unknown keys are passed to skipValue, which also consumes any nested objects or
            // arrays, so the loop stays aligned with the next name.
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "messageId" -> messageId = reader.nextString()
                    "senderDeviceId" -> senderDeviceId = reader.nextString()
                    "content" -> content = reader.nextString()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // A missing key throws NullPointerException instead of building a message with absent
            // fields.
            return SyncResponseMessage(
                messageId = messageId!!,
                senderDeviceId = senderDeviceId!!,
                content = content!!,
            )
        }
    }
}
