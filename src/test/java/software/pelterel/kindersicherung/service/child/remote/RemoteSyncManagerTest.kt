package software.pelterel.kindersicherung.service.child.remote

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.UnpaidPlayBilling
import software.pelterel.kindersicherung.barcode.KeyGenerator
import software.pelterel.kindersicherung.barcode.LearnCode
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.codec.SyncBucket
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.sync.SyncClient
import software.pelterel.kindersicherung.sync.TestSyncServer
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RemoteSyncManagerTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    private val parentKey = KeyGenerator.randomKey()

    init {
        TestSyncServer.server
    }

    // off the main thread, as the sync worker runs, while the main looper serves Checkout
    private fun <T> inBackground(block: () -> T): T {
        val result = Executors.newSingleThreadExecutor().submit<T> { block() }
        while (!result.isDone) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        return result.get()
    }

    private fun childOfTheParent() {
        UnpaidPlayBilling.install(context)
        AppSettings.get(context).role = AppSettings.UserRole.child
        AppSettings.get(context).childSettings.apply {
            setAcceptLocalTime(true)
            setRemoteName("Tablet")
            setTrustedDevices(listOf(LearnCode(parentKey, 1, "Mum's phone")))
            setRemoteEnabled(true)
        }
    }

    @Test
    fun theChildUploadsItsStatusForItsParent() {
        childOfTheParent()
        // the pseudo-pro unlock's flag; Play knows of no purchase
        AppSettings.get(context).childSettings.hasDummyPro = true
        inBackground { RemoteSyncManager(context).syncWithRetry() }

        val parent = inBackground { SyncClient.sendSync(SyncRequest(BucketCodec.hashKey(parentKey), "parent token", listOf(), listOf(), listOf(), listOf())) }
        val fromChild = BucketCodec.decryptStatusUpdates(parent.statusUpdates, parentKey).values.single()
        assertEquals("Tablet", BucketCodec.decodeLockRecord(fromChild[SyncBucket.Base]!!).name)
    }

    @Test
    fun withoutPremiumTheChildDoesNotSync() {
        childOfTheParent()
        val failure = assertThrows(ExecutionException::class.java) { inBackground { RemoteSyncManager(context).sync(false) } }
        assertEquals("missing purchases", failure.cause!!.message)
    }
}
