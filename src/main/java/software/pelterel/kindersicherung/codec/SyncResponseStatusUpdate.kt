/*
 * Turns one status-update object of a sync response into an immutable record. Keys may come in any
 * order, and unknown keys are skipped. content and contentHash may be absent or JSON null, while
 * the other three fields must be present.
 */
package software.pelterel.kindersicherung.codec

import android.util.JsonReader

data class SyncResponseStatusUpdate(
    val senderDeviceId: String,
    val statusId: String,
    val content: String?,
    val contentHash: String?,
    val time: Long,
) {
    companion object Parser {
        /**
         * If senderDeviceId, statusId or time is missing, the !! below throws a
         * NullPointerException, after the whole object has already been consumed.
         */
        fun parse(reader: JsonReader): SyncResponseStatusUpdate {
            var senderDeviceId: String? = null
            var statusId: String? = null
            var content: String? = null
            var contentHash: String? = null
            var time: Long? = null

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "senderDeviceId" -> senderDeviceId = reader.nextString()
                    "statusId" -> statusId = reader.nextString()
                    "content" -> content = reader.nextNullableString()
                    "contentHash" -> contentHash = reader.nextNullableString()
                    "time" -> time = reader.nextLong()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            return SyncResponseStatusUpdate(
                senderDeviceId = senderDeviceId!!,
                statusId = statusId!!,
                content = content,
                contentHash = contentHash,
                time = time!!,
            )
        }

        /**
         * nextString does not accept a JSON null token, so a null is consumed with nextNull and
         * yields null.
         */
        private fun JsonReader.nextNullableString(): String? =
            if (peek() == android.util.JsonToken.NULL) {
                nextNull()
                null
            } else {
                nextString()
            }
    }
}
