package software.pelterel.kindersicherung.codec

import android.util.Base64
import android.util.JsonReader
import android.util.JsonWriter
import software.pelterel.kindersicherung.category.AppBlockList
import software.pelterel.kindersicherung.configuration.ConfigurationDifference
import software.pelterel.kindersicherung.crypto.AesIntegrityCipher
import software.pelterel.kindersicherung.exemptions.ChildProfile
import software.pelterel.kindersicherung.status.ChildDeviceStatus
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Encodes and decodes the JSON payloads stored in sync buckets, builds the
 * encrypted entries for a sync request and decrypts received status updates.
 *
 * Encodings:
 * - [AppBlockList] and [ChildProfile]: GZip-compressed JSON.
 * - [ConfigurationDifference]: uncompressed JSON prefixed with an 8-byte
 *   big-endian sequence number.
 * - [ChildDeviceStatus]: uncompressed JSON.
 *
 * # Sequence number storage
 *
 * [encodeConfigurationDifference] prepends an 8-byte big-endian sequence number to the JSON
 * payload. [decodeConfigurationDifference] returns both the sequence number and the decoded
 * difference.
 */
object BucketCodec {
    /** First 24 characters of the Base64-encoded, salted SHA-512 digest of [key]; used as device id. */
    fun hashKey(key: ByteArray): String {
        val sha = MessageDigest.getInstance("SHA-512")
        sha.update("child lock parent device id".toByteArray())
        // A Base64.DEFAULT string adds a newline after every 76 characters, but the first 24
        // characters come before any of them, so the id holds no line break.
        return Base64.encodeToString(sha.digest(key), Base64.DEFAULT).substring(0, 24)
    }

    // ── Decoding ─────────────────────────────────────────────────────────────

    /** GZip-decompresses and JSON-deserializes an [AppBlockList], or null if [data] is empty. */
    fun decodeCategories(data: ByteArray): AppBlockList? =
        if (data.isEmpty()) {
            null
        } else {
            ByteArrayInputStream(data).use { bais ->
                GZIPInputStream(bais).use { gz ->
                    InputStreamReader(gz, Charsets.UTF_8).use { reader ->
                        JsonReader(reader).use { json -> AppBlockList.read(json) }
                    }
                }
            }
        }

    /** JSON-deserializes an uncompressed [ChildDeviceStatus]. */
    fun decodeStatus(data: ByteArray): ChildDeviceStatus =
        ByteArrayInputStream(data).use { bais ->
            InputStreamReader(bais, Charsets.UTF_8).use { reader ->
                JsonReader(reader).use { json -> ChildDeviceStatus.read(json) }
            }
        }

    /**
     * Reads the 8-byte big-endian sequence number stored at the start of [data] and
     * returns it together with the remaining uncompressed JSON payload decoded
     * as [ConfigurationDifference].
     */
    @Throws(IOException::class)
    fun decodeConfigurationDifference(data: ByteArray): Pair<Long, ConfigurationDifference> {
        // The first 8 bytes are the big-endian sequence number written by
        // encodeConfigurationDifference; data shorter than 8 bytes makes sliceArray throw instead
        // of returning a partial value.
        val sequenceNumber = ByteBuffer.allocate(8).put(data.sliceArray(0 until 8)).getLong(0)
        val difference =
            ByteArrayInputStream(data)
                .use { bais ->
                    BufferedInputStream(bais, 8 * 1024).use { bufferedIn ->
                        bufferedIn.skip(8)
                        // The reader must wrap the stream only after the skip, so JSON parsing
                        // starts at byte 8 and never sees the sequence number bytes.
                        InputStreamReader(bufferedIn, Charsets.UTF_8).use { reader ->
                            JsonReader(reader).use { json -> ConfigurationDifference.fromJson(json) }
                        }
                    }
                }
        return Pair(sequenceNumber, difference)
    }

    /** GZip-decompresses and JSON-deserializes a [ChildProfile], or null if [data] is empty. */
    fun decodeInstalledApps(data: ByteArray): ChildProfile? =
        if (data.isEmpty()) {
            null
        } else {
            ByteArrayInputStream(data).use { bais ->
                GZIPInputStream(bais).use { gz ->
                    InputStreamReader(gz, Charsets.UTF_8).use { reader ->
                        JsonReader(reader).use { json -> ChildProfile.read(json) }
                    }
                }
            }
        }

    // ── Encoding ─────────────────────────────────────────────────────────────

    /**
     * Builds the PUT entries for the sync request.
     *
     * @param contentBucketsToPrepare Map of bucket → content to send.
     * @param parentKeys Raw key bytes, one per parent device.
     *
     * For present buckets: encrypts content with a random IV, then IV with each parent key.
     * For absent buckets: adds the same keys with a null value.
     * Returns an empty list if there are no parent keys.
     */
    fun buildBucketEntries(
        contentBucketsToPrepare: Map<SyncBucket, ByteArray>,
        parentKeys: List<ByteArray>
    ): List<SyncRequestPutStatus> {
        // Without parent keys no device could receive the entries, so absent buckets are not sent
        // as null entries either.
        if (parentKeys.isEmpty()) return listOf()

        val entries = mutableListOf<SyncRequestPutStatus>()
        val parentHashes = parentKeys.map(::hashKey)

        // Present buckets: IV-encrypted content
        contentBucketsToPrepare.forEach { (bucket, plainContent) ->
            val iv = AesIntegrityCipher.generateIv()
            // The content is encrypted with the IV as its key; each parent then gets that IV
            // encrypted with its own key, so one ciphertext serves every parent.
            val wrappedContent = AesIntegrityCipher.encrypt(plainContent, iv)
            // Keys are the bucket prefix plus a 9-digit index: index 0 holds content, index i+1
            // holds the IV for parent i, e.g. parent 0 gets "000000001".
            val prefix = BucketPrefixes.getPrefix(bucket)

            // Content key
            entries +=
                SyncRequestPutStatus(
                    statusId = prefix + "000000000",
                    receiverDeviceIds = parentHashes,
                    newContent = Base64.encodeToString(wrappedContent, Base64.NO_WRAP)
                )

            // IV keys (one per parent device)
            parentKeys.forEachIndexed { i, parentKey ->
                entries +=
                    SyncRequestPutStatus(
                        statusId = prefix + (i + 1).toString().padStart(9, '0'),
                        receiverDeviceIds = listOf(parentHashes[i]),
                        newContent =
                            Base64.encodeToString(
                                AesIntegrityCipher.encrypt(iv, parentKey),
                                Base64.NO_WRAP
                            )
                    )
            }
        }

        // Absent buckets: null value
        (BucketPrefixes.buckets - contentBucketsToPrepare.keys).forEach { absentBucket ->
            val prefix = BucketPrefixes.getPrefix(absentBucket)
            // Null values are sent for every bucket not in the map, at the same keys a present
            // bucket would use, so each known bucket gets one content entry and one entry per
            // parent.
            entries +=
                SyncRequestPutStatus(
                    statusId = prefix + "000000000",
                    receiverDeviceIds = parentHashes,
                    newContent = null
                )
            // The IV entry count follows parentKeys, so it matches the entries written for present
            // buckets.
            parentKeys.forEachIndexed { i, _ ->
                entries +=
                    SyncRequestPutStatus(
                        statusId = prefix + (i + 1).toString().padStart(9, '0'),
                        receiverDeviceIds = listOf(parentHashes[i]),
                        newContent = null
                    )
            }
        }

        return entries
    }

    /**
     * Decrypts a list of status update records using [parentKey].
     * Returns a map of senderDeviceId → per-bucket decrypted bytes; a bucket
     * without both content and IV entry maps to null.
     * Silently skips senders whose updates can't be decrypted.
     */
    fun decryptStatusUpdates(
        statusUpdates: List<SyncResponseStatusUpdate>,
        parentKey: ByteArray
    ): Map<String, Map<SyncBucket, ByteArray?>> {
        val result = mutableMapOf<String, Map<SyncBucket, ByteArray?>>()
        statusUpdates.groupBy { sync -> sync.senderDeviceId }.forEach { (sender, syncs) ->
            try {
                val bucketMap = mutableMapOf<SyncBucket, ByteArray?>()
                syncs
                    .groupBy { sync -> BucketPrefixes.fromPrefix(sync.statusId.substring(0, 1)) }
                    .forEach { (bucket, bucketSyncs) ->
                        if (bucket == null) return@forEach
                        // Index "000000000" marks content; any other index is taken as the IV, and
                        // the first such entry is used, since this device can decrypt only the IV
                        // sent to it.
                        val content =
                            bucketSyncs.firstOrNull { it.statusId.substring(1, 10) == "000000000" }
                        val iv =
                            bucketSyncs.firstOrNull { it.statusId.substring(1, 10) != "000000000" }
                        // A bucket missing either entry, or sent with a null value, maps to null
                        // rather than being left out of the map.
                        if (content?.content == null || iv?.content == null) {
                            bucketMap[bucket] = null
                            return@forEach
                        }
                        val decryptedIv =
                            AesIntegrityCipher.decrypt(Base64.decode(iv.content, Base64.DEFAULT), parentKey)
                        bucketMap[bucket] =
                            AesIntegrityCipher.decrypt(
                                Base64.decode(content.content, Base64.DEFAULT),
                                decryptedIv
                            )
                    }
                // A sender is added only after all its buckets decrypt; one failing bucket leaves
                // out every bucket from that sender.
                result[sender] = bucketMap
            } catch (e: Exception) {
                // malformed data from this device — skip
            }
        }
        return result
    }

    /** GZip-compresses and JSON-serializes a [ChildProfile] into a byte array. */
    fun encodeInstalledApps(apps: ChildProfile?): ByteArray {
        // A null profile encodes to empty bytes, which decodeInstalledApps maps back to null.
        if (apps == null) return byteArrayOf()
        val outputStream = ByteArrayOutputStream()
        // The GZip stream writes its trailer only on close, so the bytes are read after the use
        // block ends.
        GZIPOutputStream(outputStream).use { gzipStream ->
            OutputStreamWriter(gzipStream, Charsets.UTF_8).use { writer ->
                JsonWriter(writer).use { json -> apps.writeTo(json) }
            }
        }
        return outputStream.toByteArray()
    }

    /** GZip-compresses and JSON-serializes an [AppBlockList] into a byte array. */
    fun encodeCategories(appBlockList: AppBlockList?): ByteArray {
        // A null list encodes to empty bytes, which decodeCategories maps back to null.
        if (appBlockList == null) return byteArrayOf()
        val outputStream = ByteArrayOutputStream()
        // As in encodeInstalledApps, the GZip trailer is written on close, so the bytes are read
        // only after this block.
        GZIPOutputStream(outputStream).use { gzipStream ->
            OutputStreamWriter(gzipStream, Charsets.UTF_8).use { writer ->
                JsonWriter(writer).use { json -> appBlockList.writeTo(json) }
            }
        }
        return outputStream.toByteArray()
    }

    /**
     * Serializes a [ConfigurationDifference] struct as plain (uncompressed) JSON,
     * prefixed with [sequenceNumber] as an 8-byte big-endian long.
     */
    fun encodeConfigurationDifference(
        data: ConfigurationDifference,
        sequenceNumber: Long
    ): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // The sequence number is written straight to the byte stream before any writer exists, so
        // it stays raw binary and decodeConfigurationDifference can read it back with a fixed
        // 8-byte slice.
        outputStream.write(ByteBuffer.allocate(8).putLong(sequenceNumber).array())

        // Closing the writer flushes the buffered JSON into outputStream; toByteArray must come
        // after this block or the payload would be cut short.
        OutputStreamWriter(outputStream, Charsets.UTF_8).use { writer ->
            JsonWriter(writer).use { writer ->
                data.writeTo(writer)
            }
        }

        return outputStream.toByteArray()
    }

    /** Serializes a [ChildDeviceStatus] as plain (uncompressed) JSON. */
    fun encodeStatus(data: ChildDeviceStatus): ByteArray {
        val outputStream = ByteArrayOutputStream()
        OutputStreamWriter(outputStream, Charsets.UTF_8).use { writer ->
            JsonWriter(writer).use { json -> data.writeTo(json) }
        }
        return outputStream.toByteArray()
    }
}
