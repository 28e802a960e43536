/*
 * Decodes the server's reply to a sync request from one JSON object into four lists and a time
 * value. parse walks the object's keys in any order. It fills each list by looping over the
 * matching array, and it hands each element of statusUpdates and newMessages to that type's own
 * parser. Unknown keys are skipped, so extra fields in the reply are tolerated.
 */
package software.pelterel.kindersicherung.codec

import android.util.JsonReader

data class SyncResponse(
    val missingStatusContent: List<String>,
    val pendingSentMessageSequenceIds: List<Long>,
    val statusUpdates: List<SyncResponseStatusUpdate>,
    val newMessages: List<SyncResponseMessage>,
    val time: Long,
) {
    companion object Parser {
        fun parse(reader: JsonReader): SyncResponse {
            // Each field starts as null so that an absent key can be told apart from an empty
            // array, which yields an empty list.
            var missingStatusContent: MutableList<String>? = null
            var pendingSentMessageSequenceIds: MutableList<Long>? = null
            var statusUpdates: MutableList<SyncResponseStatusUpdate>? = null
            var newMessages: MutableList<SyncResponseMessage>? = null
            var time: Long? = null

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "missingStatusContent" -> {
                        val list = mutableListOf<String>()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            list.add(reader.nextString())
                        }
                        reader.endArray()
                        missingStatusContent = list
                    }
                    "pendingSentMessageSequenceIds" -> {
                        val list = mutableListOf<Long>()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // nextLong also accepts a number sent as a string, and it throws if
                            // the value cannot be represented exactly as a Long.
                            list.add(reader.nextLong())
                        }
                        reader.endArray()
                        pendingSentMessageSequenceIds = list
                    }
                    "statusUpdates" -> {
                        val list = mutableListOf<SyncResponseStatusUpdate>()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            // The nested parser consumes one whole object, which leaves the reader
                            // at the next element or at the array's end so that hasNext stays
                            // correct.
                            list.add(SyncResponseStatusUpdate.Parser.parse(reader))
                        }
                        reader.endArray()
                        statusUpdates = list
                    }
                    "newMessages" -> {
                        val list = mutableListOf<SyncResponseMessage>()
                        reader.beginArray()
                        while (reader.hasNext()) {
                            list.add(SyncResponseMessage.Parser.parse(reader))
                        }
                        reader.endArray()
                        newMessages = list
                    }
                    "time" -> time = reader.nextLong()
                    else -> reader.skipValue()
                }
            }
            reader.endObject()

            // All five keys are required, so any absent key throws NullPointerException even if
            // the other arrays parsed. A repeated key replaces the earlier value.
            return SyncResponse(
                missingStatusContent = missingStatusContent!!,
                pendingSentMessageSequenceIds = pendingSentMessageSequenceIds!!,
                statusUpdates = statusUpdates!!,
                newMessages = newMessages!!,
                time = time!!,
            )
        }
    }
}
