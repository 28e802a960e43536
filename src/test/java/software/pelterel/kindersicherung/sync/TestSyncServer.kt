package software.pelterel.kindersicherung.sync

import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.codec.SyncBucket
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.status.ChildDeviceStatus
import stubs.sync.SyncServerStub
import java.net.ServerSocket

/**
 * One stand-in of the sync server for all tests of a sandbox; the clients read its addresses from
 * the system properties set here.
 */
object TestSyncServer {
    /**
     * The OS picks a free port and it is closed again at once; the stub binds it afterwards.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    /**
     * Created once per class loader. Clients read the properties, so the server must be touched
     * before any sync.
     */
    val server = SyncServerStub(freePort(), freePort()).also {
        it.start()
        System.setProperty("kindersicherung.sync.url", it.syncUrl())
        System.setProperty("kindersicherung.clock.url", it.clockUrl())
        System.setProperty("kindersicherung.socket.url", it.socketUrl())
    }

    /** What a child device with this parent among its trusted devices uploads. */
    fun childUploads(childId: String, parentKey: ByteArray, name: String, changesKey: String) {
        // Starts the server if this is its first use.
        server
        val status = ChildDeviceStatus(-1, 60, name, null, 0, null, null, changesKey, null, null, 116, false)
        // Entries only the holder of parentKey can decrypt.
        val entries = BucketCodec.buildBucketEntries(mapOf(SyncBucket.Base to BucketCodec.encodeStatus(status)), listOf(parentKey))
        // The same token scheme as SyncClientTest, so later syncs of this id are accepted.
        SyncClient.sendSync(SyncRequest(childId, "token of $childId", listOf(), entries, listOf(), listOf()))
    }
}
