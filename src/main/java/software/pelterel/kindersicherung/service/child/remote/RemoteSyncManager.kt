/*
 * Synchronizes a child device with the remote server. It builds requests from stored child
 * settings, uploads only the status buckets that changed since the cached snapshot, and applies
 * decrypted configuration messages from trusted devices. It also records which messages and
 * statuses to confirm on the next request. syncWithRetry repeats query-only rounds while replies
 * keep reporting changes. The companion's lock and executor are shared with the periodic worker,
 * and its LiveData carries status text.
 */
package software.pelterel.kindersicherung.service.child.remote

import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import software.pelterel.kindersicherung.Application
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.codec.SyncBucket
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.codec.SyncRequestPutStatus
import software.pelterel.kindersicherung.codec.SyncRequestReceivedStatus
import software.pelterel.kindersicherung.codec.SyncResponse
import software.pelterel.kindersicherung.crypto.AesIntegrityCipher
import software.pelterel.kindersicherung.extensions.map
import software.pelterel.kindersicherung.extensions.switchMap
import software.pelterel.kindersicherung.manage.policy.LocalRestrictionManager
import software.pelterel.kindersicherung.sync.SyncClient
import software.pelterel.kindersicherung.status.ChildDeviceStatus
import software.pelterel.kindersicherung.util.RemoteTime
import software.pelterel.kindersicherung.util.SubscriptionUtil
import software.pelterel.kindersicherung.prefs.AppSettings
import software.pelterel.kindersicherung.prefs.ChildSettings
import java.io.IOException
import java.util.Date
import java.util.concurrent.Executors

class RemoteSyncManager(private val context: Context) {
    val remoteTimeUtil by lazy { RemoteTime.getInstance(context) }
    private val settingsStore = AppSettings.getInstance(context)
    private val settings: ChildSettings = settingsStore.childSettings
    /**
     * The cast requires the given context to be the Application instance itself; a null result
     * makes sync fail as a missing license.
     */
    val products by lazy { (context as Application).loadInventory() }
    val hasRemotePurchase by lazy {
        SubscriptionUtil.hasRemote(products, AppSettings.getInstance(context).childSettings)
    }
    val isChildMode: Boolean
        get() = settings.isRemoteEnabled() && settingsStore.role == AppSettings.UserRole.child

    /**
     * Returns whether the reply carried new messages, status updates or missing status content;
     * without premium products it throws IOException. With remote management on and queryOnly
     * false, a download round runs before createStatus, so the uploaded status reflects any
     * configuration that reply applied.
     */
    fun sync(queryOnly: Boolean): Boolean {
        if (!remoteTimeUtil.hasTime()) {
            queryLog.postValue("query time")
            remoteTimeUtil.syncBlocking()
        }
        if (products != null &&
                SubscriptionUtil.hasPremium(products!!, AppSettings.getInstance(context).childSettings)) {
            val manageEnabled = settings.isRemoteManage() && hasRemotePurchase

            // download remote status
            if (manageEnabled && !queryOnly) {
                queryLog.postValue("download status")
                // A null status encodes no buckets, so this request uploads nothing, and the null
                // cache leaves the stored cache alone unless content is reported missing.
                processResponse(buildRequest().copy(putStatus = encodeBuckets(null, emptySet())), null)
            }
            val status = ChildDeviceStatus.createStatus(context, manageEnabled)
            val oldCache = settings.getSyncCache()
            val cache = SyncCache.create(
                    status,
                    settings.getTrustedDevices().map { it.key })
            // Only buckets whose content differs from the old cache are sent; the new cache is
            // stored only after a reply without missing content.
            val statusUpdateBuckets = SyncCache.diff(oldCache, cache)
            queryLog.postValue("upload status")
            val request = buildRequest().copy(
                    putStatus = encodeBuckets(status, statusUpdateBuckets))
            return processResponse(request, cache)
        } else {
            queryLog.postValue("missing license")
            throw IOException("missing purchases")
        }
    }

    /**
     * Carries the device id, the change secret (created first if absent) and the ids still
     * awaiting confirmation from the previous reply; putStatus is set afterwards through copy.
     */
    private fun buildRequest(): SyncRequest {
        settings.ensureLastChangesSecret()
        val deviceId = settings.getOrCreateDeviceId()
        return SyncRequest(deviceId,
                settings.getLastChangesSecret()!!,
                emptyList(),
                emptyList(),
                settings.getSyncStatusesToConfirm(),
                settings.getSyncMessagesToConfirm()
        )
    }

    /**
     * Each message is Base64-decoded, decrypted with the remote configuration key, and decoded
     * into a sequence id and a configuration difference. Any exception skips only that message.
     */
    private fun processMessages(response: SyncResponse) {
        if (response.newMessages.isNotEmpty() && settings.isRemoteManage()) {
            for (messageData in response.newMessages) {
                try {
                    val bytes = Base64.decode(messageData.content, 0)
                    val secretKey = settings.getRemoteConfigurationKey().toByteArray()
                    val result = AesIntegrityCipher.decrypt(bytes, secretKey)
                    val (sequenceId, configDiff) = BucketCodec.decodeConfigurationDifference(result)
                    val hashedDeviceId = messageData.senderDeviceId
                    // The message's sender id is compared against hashes of the trusted device
                    // keys, so an unknown sender is rejected before anything is applied.
                    if (!settingsStore.childSettings.getTrustedDevices()
                            .map { it.key }
                            .map { BucketCodec.hashKey(it) }
                            .contains(hashedDeviceId)) {
                        throw RuntimeException("unexpected sender device")
                    }
                    val sequenceIds = settingsStore.childSettings.getSequenceIds()
                    val expectedSequenceId = sequenceIds[hashedDeviceId] ?: 0L
                    // Sequence ids may skip ahead but never repeat: with an expected id of 5,
                    // message 7 is applied and the expected id becomes 8.
                    if (sequenceId < expectedSequenceId) {
                        throw RuntimeException("message was repeated")
                    }
                    val newSequenceIds: MutableMap<String, Long> = sequenceIds.toMutableMap()
                    newSequenceIds[hashedDeviceId] = sequenceId + 1
                    // The id is stored before the difference is applied, so a failure while
                    // applying still uses up that id.
                    settings.setSequenceIds(newSequenceIds)
                    configDiff.applyTo(LocalRestrictionManager.obtain(context))
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("configuration_changed_remote"))
                } catch (e: Exception) {
                    // ignore invalid messages
                }
            }
        }
    }

    /**
     * After a full sync that reported changes, repeats query-only syncs until one reports none, at
     * most eleven times; exceptions reach the caller.
     */
    fun syncWithRetry() {
        val hasMessages = sync(false)
        if (hasMessages) {
            var counter = 10
            while (sync(true) && counter > 0) {
                counter--
            }
        }
    }

    /**
     * @return whether the response contained new messages, status updates or missing status content
     */
    fun processResponse(request: SyncRequest, cache: SyncCache?): Boolean {
        var differentChanges: Boolean
        val response = sendRequest(request)
        queryLog.postValue("processing response")
        differentChanges = if (response.newMessages.isNotEmpty()) {
            processMessages(response)
            true
        } else {
            false
        }
        // Every new message id is queued for confirmation, even one that processMessages skipped,
        // and this list replaces the previous one.
        settings.setSyncMessagesToConfirm(response.newMessages.map { it.messageId })
        // The non-short-circuit or ensures each later step runs regardless of earlier results.
        differentChanges = differentChanges or
                processStatusUpdates(response)
        differentChanges = differentChanges or
                confirmReceivedData(response, cache)
        return differentChanges
    }

    private fun confirmReceivedData(
            response: SyncResponse,
            cache: SyncCache?
    ): Boolean {
        var foundNewStatus = false
        // Only status updates that carry a content hash are confirmed on the next request.
        settings.setSyncStatusesToConfirm(
                response.statusUpdates
                        .filter { it.contentHash != null }
                        .map { result ->
                            SyncRequestReceivedStatus(result.senderDeviceId,
                                    result.statusId,
                                    result.contentHash!!)
                        })

        // Missing content resets the cache, so the next diff starts from an empty baseline;
        // otherwise any supplied cache becomes the new baseline.
        if (response.missingStatusContent.isNotEmpty()) {
            // on missing parts remove sync cache
            foundNewStatus = true
            settings.setSyncCache(SyncCache.empty())
        } else if (cache != null) {
            settings.setSyncCache(cache)
        }
        return foundNewStatus
    }

    /**
     * Logs the failure to queryLog and rethrows, so callers still get the original exception.
     */
    fun sendRequest(request: SyncRequest): SyncResponse {
        val response = try {
            SyncClient.sendSync(request)
        } catch (e: Exception) {
            queryLog.postValue("error during communicating with the server: "
                    + e.message)
            throw e
        }
        return response
    }

    /**
     * A null status yields no buckets; the encoded buckets and the trusted device keys both go to
     * BucketCodec.
     */
    fun encodeBuckets(status: ChildDeviceStatus?,
                      contentBuckets: Set<SyncBucket>): List<SyncRequestPutStatus> {
        val buckets = mutableMapOf<SyncBucket, ByteArray>()
        if (status != null) {
            for (bucket in contentBuckets) {
                val bytes = when (bucket) {
                    SyncBucket.Base -> {
                        // The base record omits apps and categories; they travel in their own
                        // buckets.
                        BucketCodec.encodeStatus(status.copy(apps = null, categories = null))
                    }
                    SyncBucket.InstalledApps -> {
                        BucketCodec.encodeInstalledApps(status.apps)
                    }
                    SyncBucket.Categories -> {
                        BucketCodec.encodeCategories(status.categories)
                    }
                }
                buckets[bucket] = bytes
            }
        }
        return BucketCodec.buildBucketEntries(buckets,
                AppSettings.getInstance(context).childSettings.getTrustedDevices().map { it.key })
    }

    /**
     * Collecting sender ids into a set serves only the emptiness check.
     */
    private fun processStatusUpdates(response: SyncResponse): Boolean {
        val status = mutableSetOf<String>()
        for (updateResult in response.statusUpdates) {
            status.add(updateResult.senderDeviceId)
        }
        return status.isNotEmpty()
    }

    companion object {
        val lock = Any()
        val executor =
                Executors.newSingleThreadExecutor()
        val statusQueue = MutableLiveData<String?>().apply { postValue(null) }
        val queryLog = MutableLiveData<String?>().apply { postValue(null) }
        /**
         * For each status line, this re-maps queryLog so the latest step appears beneath it. For
         * example, "10:00 trying to sync" with "upload status" becomes two lines, and a null part
         * is dropped.
         */
        val statusLiveData : LiveData<String?> = statusQueue.switchMap(StatusMapper)

        class LineJoiner(private val prefix: String?) : (String?) -> String {
            override fun invoke(line: String?): String {
                return listOfNotNull(prefix, line).joinToString("\n")
            }
        }

        object StatusMapper : (String?) -> LiveData<String?> {
            override fun invoke(prefix: String?): LiveData<String?> {
                return queryLog.map(LineJoiner(prefix))
            }

        }

        fun currentDateTime() : String {
            val date = Date()
            return date.toLocaleString()
        }
    }
}
