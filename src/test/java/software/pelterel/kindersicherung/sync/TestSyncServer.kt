package software.pelterel.kindersicherung.sync

import stubs.sync.SyncServerStub
import java.net.ServerSocket

/**
 * One stand-in of the sync server for all tests of a sandbox; the clients read its addresses from
 * the system properties set here.
 */
object TestSyncServer {
    private fun freePort() = ServerSocket(0).use { it.localPort }

    val server = SyncServerStub(freePort(), freePort()).also {
        it.start()
        System.setProperty("kindersicherung.sync.url", it.syncUrl())
        System.setProperty("kindersicherung.clock.url", it.clockUrl())
        System.setProperty("kindersicherung.socket.url", it.socketUrl())
    }
}
