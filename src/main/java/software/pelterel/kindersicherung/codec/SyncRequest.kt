/*
 * Holds one outgoing sync request and serializes it as a single JSON object through Android's
 * JsonWriter. The device id and auth token are written first. Three arrays follow, and each
 * element writes its own nested object. A plain string array of received message ids comes last.
 */
package software.pelterel.kindersicherung.codec

import android.util.JsonWriter

data class SyncRequest(
    val deviceId: String,
    val authToken: String,
    val sendMessages: List<SyncRequestSendMessage>,
    val putStatus: List<SyncRequestPutStatus>,
    val receivedStatus: List<SyncRequestReceivedStatus>,
    val receivedMessageIds: List<String>,
) {
    fun writeJson(writer: JsonWriter) {
        writer.beginObject()
        writer.name("deviceId").value(deviceId)
        writer.name("authToken").value(authToken)
        writer.name("sendMessages").beginArray()
        for (msg in sendMessages) {
            msg.writeJson(writer)
        }
        writer.endArray()
        writer.name("putStatus").beginArray()
        for (st in putStatus) {
            st.writeJson(writer)
        }
        writer.endArray()
        writer.name("receivedStatus").beginArray()
        for (rs in receivedStatus) {
            rs.writeJson(writer)
        }
        writer.endArray()
        // Message ids are written as bare strings, not objects. An empty list still produces an
        // empty array rather than omitting the key.
        writer.name("receivedMessageIds").beginArray()
        for (id in receivedMessageIds) {
            writer.value(id)
        }
        writer.endArray()
        writer.endObject()
    }
}
