/*
 * Tests SyncClient against the shared sync server with plain requests from several device ids. The
 * first test follows a child's statuses to a parent and a parent's message to the child. It checks
 * that resending a message is not delivered twice, that the child's acknowledgement clears the
 * parent's pending list, and that a status sent without content is reported as missing. The second
 * test checks that a device id already in use is refused with another token, and that the clock
 * endpoint returns a time close to the local time.
 */
package software.pelterel.kindersicherung.sync

import software.pelterel.kindersicherung.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import software.pelterel.kindersicherung.clock.TimeApi
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.codec.SyncRequestPutStatus
import software.pelterel.kindersicherung.codec.SyncRequestReceivedStatus
import software.pelterel.kindersicherung.codec.SyncRequestSendMessage

@RunWith(RobolectricTestRunner::class)
class SyncClientTest : AppTest() {
    init {
        TestSyncServer.server
    }

    private fun sync(
        device: String,
        put: List<SyncRequestPutStatus> = listOf(),
        send: List<SyncRequestSendMessage> = listOf(),
        received: List<SyncRequestReceivedStatus> = listOf(),
        receivedMessages: List<String> = listOf(),
    ) = SyncClient.sendSync(SyncRequest(device, "token of $device", send, put, received, receivedMessages))

    @Test
    fun childStatusReachesItsParentAndParentMessagesReachTheChildUntilAcknowledged() {
        val upload = sync("child-1", put = listOf(
            SyncRequestPutStatus("a000000000", listOf("parent-1"), "Y29udGVudA=="),
            SyncRequestPutStatus("a000000001", listOf("parent-1"), "a2V5"),
        ))
        // Both statuses came with content, so the server asks for none.
        assertEquals(listOf<String>(), upload.missingStatusContent)

        val parent = sync("parent-1", send = listOf(SyncRequestSendMessage(7, "child-1", "bWVzc2FnZQ==")))
        assertEquals(listOf("a000000000" to "Y29udGVudA==", "a000000001" to "a2V5"),
            parent.statusUpdates.filter { it.senderDeviceId == "child-1" }.map { it.statusId to it.content })
        // Sequence 7 stays pending until the child acknowledges it.
        assertEquals(listOf(7L), parent.pendingSentMessageSequenceIds)
        assertEquals(listOf<Any>(), sync("parent-2").statusUpdates)

        val child = sync("child-1")
        assertEquals(listOf("parent-1" to "bWVzc2FnZQ=="), child.newMessages.map { it.senderDeviceId to it.content })
        // the parent sends its whole queue again; the child still gets the message once
        sync("parent-1", send = listOf(SyncRequestSendMessage(7, "child-1", "bWVzc2FnZQ==")))
        assertEquals(1, sync("child-1").newMessages.size)

        // Acknowledging by message id removes it from the parent's pending list at the next parent
        // sync.
        sync("child-1", receivedMessages = child.newMessages.map { it.messageId })
        assertEquals(listOf<Long>(), sync("parent-1").pendingSentMessageSequenceIds)
        // A status sent with null content has its id returned as missing content.
        assertEquals(listOf("b000000000"), sync("child-2", put = listOf(SyncRequestPutStatus("b000000000", listOf("parent-1"), null))).missingStatusContent)
    }

    @Test
    fun aDeviceIdWithAnotherTokenIsRefusedAndTheServerTimeIsRead() {
        // The first sync binds this device id to the token of child-3.
        sync("child-3")
        assertThrows(Exception::class.java) {
            SyncClient.sendSync(SyncRequest("child-3", "stolen", listOf(), listOf(), listOf(), listOf()))
        }
        // The server time must be within one minute of local time.
        assertTrue(Math.abs(TimeApi.fetchServerTime() - System.currentTimeMillis()) < 60_000)
    }
}
