/*
 * Tests the parent's sync service against the shared sync server. First, three children upload
 * statuses, two of them for this parent's key and one for another key, and the service must store
 * only its own two children under the names they uploaded. Then per-child changes are stored
 * locally as JSON, and a second run of runSyncLoop must clear them and deliver each one as a
 * message that the child decrypts with the changes key from its status. Every database and network
 * step runs on one background executor while the main looper is idled.
 */
package software.pelterel.kindersicherung.service.parent.sync

import android.os.Looper
import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.crypto.AesIntegrityCipher
import software.pelterel.kindersicherung.device.ChildDeviceRepository
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.sync.SyncClient
import software.pelterel.kindersicherung.sync.TestSyncServer
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ParentSyncIntentServiceTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A single thread shared by all inBackground calls, so the blocks run one after the other in
     * submission order.
     */
    private val background = Executors.newSingleThreadExecutor()

    init {
        TestSyncServer.server
    }

    // off the main thread, as the service runs, while the main looper serves what it posts there
    private fun <T> inBackground(block: () -> T): T {
        // Alternates a full idle of the main looper with a 5 ms sleep until the block is done;
        // get() rethrows the block's failure.
        val result = background.submit<T> { block() }
        while (!result.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result.get()
    }

    @Test
    fun theParentStoresItsChildrenAndSendsThemItsChangesEncrypted() {
        val settings = AppSettings.get(context)
        settings.role = AppSettings.UserRole.parent
        settings.configuration.isLinked = true
        // The parent's own key: statuses encrypted for it are readable by this parent, and its
        // hash is the parent's device id on the server.
        val parentKey = settings.configuration.key
        val changesKey = "c".repeat(100)
        inBackground {
            TestSyncServer.childUploads("child-a", parentKey, "Tablet", changesKey)
            // This child trusts a different random key, so its status must not appear among this
            // parent's devices.
            TestSyncServer.childUploads("child-b", KeyGenerator.otherKey(), "Someone else's", changesKey)
            TestSyncServer.childUploads("child-d", parentKey, "Phone", changesKey)
        }

        // The service is only created, not started; runSyncLoop is called directly off the main
        // thread so the test can wait for it to finish.
        val service = Robolectric.buildService(ParentSyncIntentService::class.java).create().get()
        inBackground { service.runSyncLoop() }

        val devices = inBackground { ChildDeviceRepository.getDevices(context).deviceList }
        assertEquals(setOf("child-a" to "Tablet", "child-d" to "Phone"), devices.map { it.deviceId to it.childDeviceStatus.name }.toSet())

        // the parent's edits for its children go out in one sync, each as a message only its child can read
        val changes = mapOf("child-a" to ConfigurationDifference(newCategories = listOf("Games")),
            "child-d" to ConfigurationDifference(newCategories = listOf("School")))
        inBackground {
            // Stores each child's change as JSON in its device row; the second loop must send it
            // and then clear it.
            changes.forEach { (child, change) -> AppDatabaseHolder.getDatabase(context).childDeviceDao().setLocalChange(child, change.toJson()) }
            service.runSyncLoop()
        }
        for ((child, change) in changes) {
            assertNull(inBackground { AppDatabaseHolder.getDatabase(context).childDeviceDao().findLocalChange(child) })
            // Each child syncs with its own token and receives its messages; the sender is the
            // hashed parent key, and exactly one message per child is expected.
            val messages = inBackground { SyncClient.sendSync(SyncRequest(child, "token of $child", listOf(), listOf(), listOf(), listOf())) }.newMessages
            assertEquals(listOf(BucketCodec.hashKey(parentKey)), messages.map { it.senderDeviceId })
            // Base64 flag 0 is DEFAULT; decodeConfigurationDifference returns a pair whose second
            // part is the difference that was sent.
            val plain = AesIntegrityCipher.decrypt(Base64.decode(messages.single().content, 0), changesKey.toByteArray())
            assertEquals(change, BucketCodec.decodeConfigurationDifference(plain).second)
        }
    }

    private object KeyGenerator {
        fun otherKey() = software.pelterel.kindersicherung.barcode.KeyGenerator.randomKey()
    }
}
