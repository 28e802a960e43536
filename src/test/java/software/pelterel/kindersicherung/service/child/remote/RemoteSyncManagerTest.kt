/*
 * Tests the child's side of remote sync from start to finish against the shared sync server, which
 * the init block starts. A child is set up through the manage screens, trusts parentKey, and turns
 * sync and remote management on or off on its trusted parents screen. Each test then waits for the
 * unique work "sync_child_now" to end, or calls RemoteSyncManager directly. It checks the result
 * by playing the parent's side: statusForParent reads what the child uploaded, and parentSends
 * queues a change for the child, both as SyncRequests under the hash of parentKey. Every blocking
 * step runs through inBackground so the main looper keeps being served.
 */
package software.pelterel.kindersicherung.service.child.remote

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.util.Base64
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.background.systemjob.SystemJobService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import software.pelterel.kindersicherung.AppTest
import software.pelterel.kindersicherung.R
import software.pelterel.kindersicherung.UnpaidPlayBilling
import software.pelterel.kindersicherung.barcode.KeyGenerator
import software.pelterel.kindersicherung.barcode.LearnCode
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.codec.SyncBucket
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.codec.SyncRequestSendMessage
import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.crypto.AesIntegrityCipher
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.sync.SyncClient
import software.pelterel.kindersicherung.sync.TestSyncServer
import software.pelterel.kindersicherung.ui.billing.BuyPremiumActivity
import software.pelterel.kindersicherung.ui.manage.ManageScreens.assertStarted
import software.pelterel.kindersicherung.ui.manage.ManageScreens.footerItem
import software.pelterel.kindersicherung.ui.manage.ManageScreens.setUpChild
import software.pelterel.kindersicherung.ui.manage.authentication.ManageAuthenticationActivity
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RemoteSyncManagerTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A fresh random key per test instance; trustedParentsScreen makes the child trust it, and
     * statusForParent and parentSends sign in and decrypt with the same key, so they must share
     * this one field.
     */
    private val parentKey = KeyGenerator.randomKey()
    /**
     * A getter, so each use reads AppSettings again instead of holding an object from before
     * setUpChild ran.
     */
    private val settings get() = AppSettings.get(context).childSettings

    init {
        // Reading the property runs the object's initializer, which starts the server and sets the
        // URL properties that the clients read, before any test sends a request.
        TestSyncServer.server
    }

    // off the main thread, as the sync worker runs, while the main looper serves Checkout
    private fun <T> inBackground(block: () -> T): T {
        // The main looper is idled in 10 ms steps until the future is done, so anything the block
        // posts to the main thread and waits for still runs; result.get() rethrows a failure of
        // the block wrapped in ExecutionException, which the test at 166 unwraps.
        val result = Executors.newSingleThreadExecutor().submit<T> { block() }
        while (!result.isDone) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        return result.get()
    }

    /** The network that the sync work waits for: connected and validated, as WorkManager asks from API 26 on. */
    private fun validatedNetwork() {
        // Both capabilities are added, and the callbacks that are already registered are told of
        // the change as well, so a network listener registered before this call sees the validated
        // network too; activeNetwork!! requires the shadow to report an active network.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
    }

    /** A child device set up from the welcome screen that trusts the parent, on its trusted parents screen. */
    private fun trustedParentsScreen(): ActivityController<ManageAuthenticationActivity> {
        // The network is made valid before setup, so work that is enqueued during setup can run at
        // once.
        validatedNetwork()
        // Play billing then reports no purchase, so premium depends only on hasDummyPro.
        UnpaidPlayBilling.install(context)
        val manage = setUpChild()
        settings.setAcceptLocalTime(true)
        settings.setTrustedDevices(listOf(LearnCode(parentKey, 1, "Mum's phone")))
        footerItem(manage, R.string.help).performClick()
        // assertStarted returns the intent that the help footer started; that intent builds the
        // screen, and setup() takes it through create, start and resume.
        return Robolectric.buildActivity(ManageAuthenticationActivity::class.java,
            assertStarted(manage, ManageAuthenticationActivity::class.java)).setup()
    }

    /** The run of the child's sync that WorkManager starts after a setting changed, once it ended. */
    private fun syncRun(): WorkInfo = inBackground {
        // Polls every 20 ms with a 10 s deadline and fails with the current work list once it
        // passes; single() also throws when the unique work has no entry, so the setting change
        // must already have enqueued it by the first check.
        val end = System.currentTimeMillis() + 10000
        var run: List<WorkInfo>
        do {
            Thread.sleep(20)
            run = WorkManager.getInstance(context).getWorkInfosForUniqueWork("sync_child_now").get()
            if (System.currentTimeMillis() > end) throw AssertionError("sync work: $run")
        } while (!run.single().state.isFinished)
        run.single()
    }

    /** What the parent reads of this child's status on the server. */
    private fun statusForParent() = inBackground {
        // The parent syncs with an empty request under its hashed key; singleOrNull gives null
        // when no child status, or more than one, was decrypted with parentKey, and only the Base
        // bucket is decoded.
        val parent = SyncClient.sendSync(SyncRequest(BucketCodec.hashKey(parentKey), "parent token", listOf(), listOf(), listOf(), listOf()))
        BucketCodec.decryptStatusUpdates(parent.statusUpdates, parentKey).values.singleOrNull()
            ?.let { BucketCodec.decodeStatus(it[SyncBucket.Base]!!) }
    }

    /** A change of the parent for this child, sent as ParentSyncIntentService sends it. */
    private fun parentSends(change: ConfigurationDifference, sequence: Long) {
        // The change is encrypted with the child's remote configuration key as UTF-8 bytes, and
        // addressed to the child's device id with the same sequence number that is encoded inside
        // it.
        val content = AesIntegrityCipher.encrypt(BucketCodec.encodeConfigurationDifference(change, sequence),
            settings.getRemoteConfigurationKey().toByteArray(Charsets.UTF_8))
        val message = SyncRequestSendMessage(sequence, settings.getOrCreateDeviceId(), Base64.encodeToString(content, Base64.NO_WRAP))
        inBackground { SyncClient.sendSync(SyncRequest(BucketCodec.hashKey(parentKey), "parent token", listOf(message), listOf(), listOf(), listOf())) }
    }

    /**
     * Titles of all categories in the child's Room database, in the order findAll returns them.
     */
    private fun categories() = AppDatabaseHolder.getDatabase(context).categoryDao().findAll().map { it.title }

    @Test
    fun theSyncTurnedOnOnTheTrustedParentsScreenUploadsTheStatusForTheParent() {
        // the pseudo-pro unlock's flag; Play knows of no purchase
        settings.hasDummyPro = true
        val screen = trustedParentsScreen()
        screen.get().findViewById<EditText>(R.id.device_name).setText("Tablet")
        screen.get().findViewById<SwitchCompat>(R.id.enable_switch).performClick()
        // The name is only typed into the field; the check at 133 expects it on the server once
        // the screen has been paused and the sync run has ended.
        screen.pause()

        assertEquals(WorkInfo.State.SUCCEEDED, syncRun().state)
        assertEquals("Tablet", statusForParent()!!.name)
        // WorkManager's own scheduler service, as the manifest declares it
        assertNotNull(context.packageManager.resolveService(Intent(context, SystemJobService::class.java), 0))
    }

    @Test
    fun withTheSyncOffTheWorkReportsItDisabledAndSendsNothing() {
        // Premium is on but the switch stays off: a sync run still happens, fails, and uploads no
        // status.
        settings.hasDummyPro = true
        val screen = trustedParentsScreen()
        screen.get().findViewById<EditText>(R.id.device_name).setText("Tablet")
        screen.pause()

        assertEquals(WorkInfo.State.FAILED, syncRun().state)
        // statusQueue holds the last status message of the sync, which ends with this text when
        // sync is off.
        assertTrue(RemoteSyncManager.statusQueue.value!!.endsWith(" sync is disabled"))
        assertNull(statusForParent())
    }

    @Test
    fun withoutPremiumTheSwitchesStayOffAndOpenThePurchaseScreen() {
        // No dummy flag and unpaid billing: each switch click is turned back off and starts the
        // purchase screen with its own reason.
        val screen = trustedParentsScreen().get()
        screen.findViewById<SwitchCompat>(R.id.enable_switch).performClick()
        assertFalse(screen.findViewById<SwitchCompat>(R.id.enable_switch).isChecked)
        assertFalse(settings.isRemoteEnabled())
        assertEquals(BuyPremiumActivity.Reason.RemoteAccess,
            assertStarted(screen, BuyPremiumActivity::class.java).getSerializableExtra("reason"))

        screen.findViewById<SwitchCompat>(R.id.manage_remote).performClick()
        assertFalse(settings.isRemoteManage())
        assertEquals(BuyPremiumActivity.Reason.RemoteControl,
            assertStarted(screen, BuyPremiumActivity::class.java).getSerializableExtra("reason"))

        // the sync itself refuses too
        settings.setRemoteEnabled(true)
        // Setting the flag directly skips the switch; sync(false) throws on the worker thread, so
        // the exception arrives wrapped and its cause carries the message.
        val failure = assertThrows(ExecutionException::class.java) { inBackground { RemoteSyncManager(context).sync(false) } }
        assertEquals("missing purchases", failure.cause!!.message)
    }

    @Test
    fun aParentsChangeIsAppliedOnlyWhileTheParentsManage() {
        // Sync is on but remote management is off, so the first change with sequence 1 is fetched
        // and not applied; after manage_remote is turned on, only the change with sequence 2 shows
        // up, and the earlier one is still absent.
        settings.hasDummyPro = true
        val screen = trustedParentsScreen()
        screen.get().findViewById<SwitchCompat>(R.id.enable_switch).performClick()
        syncRun()

        parentSends(ConfigurationDifference(newCategories = listOf("Games")), 1)
        // syncWithRetry is called directly, so the parent's message is fetched at once without
        // waiting for scheduled work.
        inBackground { RemoteSyncManager(context).syncWithRetry() }
        assertEquals(listOf<String>(), categories())

        screen.get().findViewById<SwitchCompat>(R.id.manage_remote).performClick()
        syncRun()
        parentSends(ConfigurationDifference(newCategories = listOf("Homework")), 2)
        inBackground { RemoteSyncManager(context).syncWithRetry() }
        assertEquals(listOf("Homework"), categories())
    }
}
