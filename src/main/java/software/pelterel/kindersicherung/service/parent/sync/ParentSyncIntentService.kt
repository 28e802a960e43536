/*
 * Synchronises a parent device with the server and keeps the local child-device table in step.
 * Each pass first turns pending local edits into encrypted, sequence-numbered upload rows and
 * recomputes the affected device rows, all inside one database transaction. It then sends every
 * unsent upload, together with the auth token and pending message ids, and decrypts the child
 * status buckets that come back. A second transaction marks the uploads as sent and inserts,
 * updates or deletes child rows to match the response. An atomic flag limits queued starts, and
 * passes repeat while local changes remain and the device is still a linked parent.
 */
package software.pelterel.kindersicherung.service.parent.sync

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Base64
import android.util.JsonReader
import android.util.JsonWriter
import java.io.StringReader
import java.io.StringWriter
import java.util.concurrent.atomic.AtomicBoolean
import software.pelterel.kindersicherung.sync.SyncClient
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.codec.SyncBucket
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.codec.SyncRequestPutStatus
import software.pelterel.kindersicherung.codec.SyncRequestReceivedStatus
import software.pelterel.kindersicherung.codec.SyncRequestSendMessage
import software.pelterel.kindersicherung.codec.SyncResponse
import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.crypto.AesIntegrityCipher
import software.pelterel.kindersicherung.device.ChildDeviceRepository
import software.pelterel.kindersicherung.device.ShortChildDevice
import software.pelterel.kindersicherung.manage.ConfigManager
import software.pelterel.kindersicherung.model.store.room.AppDatabase
import software.pelterel.kindersicherung.model.store.room.AppDatabaseHolder
import software.pelterel.kindersicherung.model.store.room.entities.ChildDeviceItem
import software.pelterel.kindersicherung.model.store.room.entities.UploadConfigChange
import software.pelterel.kindersicherung.service.websocket.response.DecryptedParentResponse
import software.pelterel.kindersicherung.status.ChildDeviceStatus
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.prefs.ParentConfiguration
import android.app.IntentService

class ParentSyncIntentService : IntentService("ParentSyncIntentService") {

    /**
     * Tells onStartCommand whether a start request should be queued. The flag is cleared at the
     * top of every pass in runSyncLoop, so a start that arrives during a pass sets it and queues
     * exactly one more intent.
     */
    private val syncRunning = AtomicBoolean(false)

    /**
     * Cached on first use and reused for the life of the service instance. The sequence counter
     * and message acknowledgements go through this object, while other reads fetch the settings
     * again.
     */
    private val config: ParentConfiguration by lazy {
        AppSettings.DeviceTimeZone.get(this).configuration
    }
    private val database: AppDatabase by lazy {
        AppDatabaseHolder.getDatabase(this)
    }

    /**
     * Recomputed on every access by hashing the configuration key that is current at that moment.
     */
    private val encodedKey: String
        get() = BucketCodec.hashKey(AppSettings.DeviceTimeZone.get(this).configuration.key)

    /**
     * Includes the rows that drainPendingChanges inserted earlier in the same pass, because that
     * transaction has already finished when this runs.
     */
    private fun loadSyncItems(): List<SyncRequestSendMessage> {
        return database.uploadConfigChangeDao().findUnsent().map {
            SyncRequestSendMessage(it.sequenceNumber, it.targetDeviceId, it.encryptedChange)
        }
    }

    /**
     * Consumes pending rows one at a time until firstPending returns null. Every row is removed,
     * even when it carries no local change or its status has no changes key. Only rows that have a
     * local change add their device id to the returned set. The set keeps insertion order and
     * drops duplicates.
     */
    private fun drainPendingChanges(): Set<String> {
        val updated = LinkedHashSet<String>()
        while (true) {
            val pending = database.childDeviceDao().firstPending() ?: break
            val localChange = pending.localChange
            if (localChange != null) {
                updated.add(pending.deviceId)
                val status = ChildDeviceStatus.read(
                    JsonReader(StringReader(pending.deviceStatus))
                )
                val changeKey = status.changesKey
                if (status.hasChangesKey && changeKey != null) {
                    // The current sequence number is both the upload row's id and the sequence
                    // written into the bucket, so both stay in step. It advances with each
                    // change, so two devices drained in one pass don't share a number.
                    val seq = config.sequenceNumber
                    // Worked example: if the counter is 7 and two devices are drained, they get 7
                    // and 8, and the counter ends at 9.
                    config.sequenceNumber = seq + 1
                    // This local val shadows the class-level config for the rest of the block, so
                    // the insert below uses the parsed difference.
                    val config = ConfigurationDifference.fromJson(JsonReader(StringReader(localChange)))
                    database.uploadConfigChangeDao().insert(
                        UploadConfigChange(
                            seq,
                            pending.deviceId,
                            Base64.encodeToString(
                                AesIntegrityCipher.encrypt(
                                    BucketCodec.encodeConfigurationDifference(config, seq),
                                    changeKey.toByteArray(Charsets.UTF_8)
                                ), Base64.NO_WRAP
                            ),
                            localChange,
                            false
                        )
                    )
                }
            }
            // Removing the row before the next iteration is what ends the loop. Without it,
            // firstPending would keep returning the same row.
            database.childDeviceDao().removePending(pending.deviceId)
        }
        return updated
    }

    private var wakeLock: PowerManager.WakeLock? = null
    override fun onCreate() {
        super.onCreate()
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "acme-childlock:parent-sync-service"
        )
        // The lock is not reference-counted, so the single release in onDestroy frees it however
        // often acquire ran. The CPU stays awake while the worker thread syncs.
        wakeLock!!.apply {
            setReferenceCounted(false)
            acquire()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        wakeLock!!.release()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // a sync is already queued, the running loop picks up the new request
        if (syncRunning.getAndSet(true)) {
            return START_NOT_STICKY
        }
        // A start that finds the flag clear falls through to the default handling, which queues
        // the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Returns at once unless the role is parent and the configuration is linked. If there is no
     * auth token, the return inside the try ends the pass after local changes are drained but
     * before anything is sent.
     */
    protected fun performSync() {
        if (
            AppSettings.DeviceTimeZone.get(this).role != AppSettings.UserRole.parent
            || !AppSettings.DeviceTimeZone.get(this).configuration.isLinked
        ) {
            return
        }

        AppSettings.DeviceTimeZone.get(this).configuration.markSyncStarted()
        // Room rolls this transaction back if draining or recomputing throws. In that case the
        // pending rows stay in place for the next pass.
        database.runInTransaction {
            val updated = drainPendingChanges()
            applyRestrictions(updated)
        }

        try {
            val changes = loadSyncItems()
            val response = sendSyncRequest(
                SyncRequest(
                    encodedKey,
                    AppSettings.DeviceTimeZone.get(this).configuration.authToken ?: return,
                    changes,
                    listOf<SyncRequestPutStatus>(),
                    listOf<SyncRequestReceivedStatus>(),
                    config.pendingMessageIds
                )
            )
            // Every new message id in the response is acknowledged before the response is
            // decrypted and stored.
            val messageIds = response.newMessages.map { it.messageId }
            config.acknowledgeMessages(messageIds)
            val decrypted = parseSyncResponse(response)
            persistSyncResult(decrypted, response.pendingSentMessageSequenceIds, changes)
        } catch (e: Exception) {
            // a failed sync is retried on the next run
        }
    }

    private fun sendSyncRequest(request: SyncRequest): SyncResponse {
        return SyncClient.sendSync(request)
    }

    private fun persistSyncResult(
        response: DecryptedParentResponse,
        pendingSentIds: List<Long>,
        sentChanges: List<SyncRequestSendMessage>
    ) {
        database.runInTransaction {
            AppSettings.DeviceTimeZone.get(this).configuration.sequenceNumber = response.time
            val updated = LinkedHashSet<String>()
            if (sentChanges.isNotEmpty()) {
                // Matching is by sequence id, so only the rows that were actually included in this
                // request are marked.
                database.uploadConfigChangeDao().markAsSent(sentChanges.map { it.sequenceId })
                updated.addAll(sentChanges.map { it.receiverDeviceId })
            }
            val configChanges = database.uploadConfigChangeDao().findByIds(pendingSentIds)
            if (configChanges.isNotEmpty()) {
                updated.addAll(configChanges.map { it.targetDeviceId })
                database.uploadConfigChangeDao().updateAll(configChanges)
            }
            applyRestrictions(updated)

            // Starts with every stored device id and removes each one the response reports. Worked
            // example: if {A, B, C} are stored and the response lists A and C, then B is deleted
            // below.
            val ids = database.childDeviceDao().findAll().map { it.deviceId }.toMutableSet()
            for (child in response.children.values) {
                val writer = StringWriter()
                child.childDeviceStatus.writeTo(JsonWriter(writer))
                val statusJson = writer.buffer.toString()
                val existing = database.childDeviceDao().findById(child.deviceId)
                val item = if (existing != null) {
                    // The copy keeps the row's local fields and replaces only the status JSON and
                    // the last change time.
                    existing.copy(deviceStatus = statusJson, lastChangeTime = child.lastChange)
                } else {
                    ChildDeviceItem(0, child.deviceId, statusJson, null, null, child.lastChange, null)
                }
                ids.remove(child.deviceId)
                if (existing == null) {
                    database.childDeviceDao().insert(item)
                } else {
                    database.childDeviceDao().update(item)
                }
            }
            // devices missing from the response are removed
            if (ids.isNotEmpty()) {
                database.childDeviceDao().deleteByDeviceIds(ids.toList())
            }
        }
    }

    /**
     * Buckets are keyed by sender device id. A device with no Base bucket is skipped, and its apps
     * or categories stay null when their bucket is missing.
     */
    private fun parseSyncResponse(response: SyncResponse): DecryptedParentResponse {
        val buckets = BucketCodec.decryptStatusUpdates(
            response.statusUpdates,
            AppSettings.DeviceTimeZone.get(this).configuration.key
        )
        val children = HashMap<String, ShortChildDevice>()
        for (entry in buckets.entries) {
            try {
                val bucketMap = entry.value
                val baseBytes = bucketMap[SyncBucket.Base] ?: continue
                val base = BucketCodec.decodeStatus(baseBytes)
                val apps = bucketMap[SyncBucket.InstalledApps]?.let {
                    BucketCodec.decodeInstalledApps(it)
                }
                val categories = bucketMap[SyncBucket.Categories]?.let {
                    BucketCodec.decodeCategories(it)
                }
                // Worked example: updates from this sender at times 100 and 250 give 250. A sender
                // with no matching update gives 0.
                val latestTime = response.statusUpdates
                    .filter { it.senderDeviceId == entry.key }
                    .map { it.time }
                    .maxOrNull() ?: 0L
                val status = base.copy(
                    apps = apps,
                    categories = categories
                )
                children[entry.key] = ShortChildDevice(entry.key, latestTime, status)
            } catch (e: Exception) {
                // devices whose status cannot be decoded are skipped
            }
        }
        return DecryptedParentResponse(response.time, children)
    }

    override fun onHandleIntent(intent: Intent?) {
        runSyncLoop()
    }

    /**
     * A pass runs at least once. Another pass follows only while the device repository reports
     * local changes and the role check in isParentLinked still holds.
     */
    fun runSyncLoop() {
        do {
            syncRunning.set(false)
            performSync()
        } while (hasPendingSync() && isParentLinked(this))
    }

    private fun hasPendingSync(): Boolean {
        return ChildDeviceRepository.getDevices(this).hasLocalChanges
    }

    /**
     * For each listed device that still has a row, the stored cleartext of all its upload rows is
     * replayed onto a fresh ConfigManager. The row is deleted if the result is empty, and
     * otherwise its status is overwritten with the result's JSON.
     */
    private fun applyRestrictions(updated: Set<String>) {
        for (deviceId in updated) {
            if (database.childDeviceDao().findById(deviceId) == null) {
                continue
            }
            val changes = database.uploadConfigChangeDao().findByTargetDeviceId(deviceId)
            val configManager = ConfigManager()
            for (change in changes) {
                ConfigurationDifference.fromJson(JsonReader(StringReader(change.cleartextChange)))
                    .applyTo(configManager)
            }
            if (configManager.getConfiguration().isEmpty) {
                database.childDeviceDao().deleteById(deviceId)
            } else {
                database.childDeviceDao().updateDeviceStatus(
                    deviceId,
                    configManager.getConfiguration().toJson()
                )
            }
        }
    }

    companion object {

        /**
         * Does nothing unless this device is a linked parent, so no service start is issued
         * otherwise.
         */
        fun start(context: Context) {
            if (!isParentLinked(context)) {
                return
            }
            val intent = Intent(context, ParentSyncIntentService::class.java)
            context.startService(intent)
        }

        private fun isParentLinked(context: Context): Boolean {
            return AppSettings.DeviceTimeZone.get(context).role == AppSettings.UserRole.parent
                    && AppSettings.DeviceTimeZone.get(context).configuration.isLinked
        }
    }
}
