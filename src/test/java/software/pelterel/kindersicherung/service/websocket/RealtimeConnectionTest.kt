/*
 * Tests the realtime connection of a linked parent against the shared server's socket endpoint.
 * After acquire(), the test waits up to 5 s for connectionStatus to turn true and expects the
 * parent sync service to have been started. A child then puts a status addressed to the parent's
 * hashed key, which makes the server push a change; the test waits up to 5 s more for another
 * start of the sync service. Both waits idle the main looper, because the connection's status and
 * service starts are delivered through it.
 */
package software.pelterel.kindersicherung.service.websocket

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.codec.SyncRequestPutStatus
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.service.parent.sync.ParentSyncIntentService
import software.pelterel.kindersicherung.sync.SyncClient
import software.pelterel.kindersicherung.sync.TestSyncServer
import java.time.Duration
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RealtimeConnectionTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    init {
        TestSyncServer.server
    }

    @Test
    fun aLinkedParentSubscribesAndSyncsWhenTheServerAcknowledgesOrPushesChanges() {
        AppSettings.get(context).role = AppSettings.UserRole.parent
        AppSettings.get(context).configuration.isLinked = true
        val connection = RealtimeConnection(context)
        // Without a linked parent role the connection would have nothing to subscribe for, so role
        // and link are set first.
        connection.acquire()

        val end = System.currentTimeMillis() + 5000
        while (connection.connectionStatus.value != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertEquals(true, connection.connectionStatus.value)
        // nextStartedService removes the oldest recorded start, so the loop at 322 sees only
        // starts that come after this one.
        assertEquals(ParentSyncIntentService::class.java.name, shadowOf(context).nextStartedService.component!!.className)

        // a child's new status for this parent makes the server push "changes", and the parent syncs
        val parentId = BucketCodec.hashKey(AppSettings.get(context).configuration.key)
        Executors.newSingleThreadExecutor().submit {
            // get() blocks until the child's upload is done, so the push can only follow after it.
            SyncClient.sendSync(SyncRequest("child-c", "token", listOf(), listOf(SyncRequestPutStatus("a000000000", listOf(parentId), "c3RhdHVz")), listOf(), listOf()))
        }.get()
        var started: Intent? = null
        // The deadline extends the first one by another 5 s.
        while (started == null && System.currentTimeMillis() < end + 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            started = shadowOf(context).nextStartedService
            Thread.sleep(20)
        }
        assertEquals(ParentSyncIntentService::class.java.name, started?.component?.className)

        // releaseNow sets the status back to false before it returns, with no looper idling
        // needed.
        connection.releaseNow()
        assertEquals(false, connection.connectionStatus.value)
    }
}
