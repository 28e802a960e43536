/*
 * Records a fingerprint of each bucket and of the parents' keys, so that a child device uploads
 * only what changed. create hashes the current status and keys, diff compares the result with the
 * cache stored before, and serialize and parse carry the cache between runs as a small JSON
 * object. The stored cache is only a record of what was sent and is not read back as data.
 */
package software.pelterel.kindersicherung.service.child.remote

import android.util.Base64
import android.util.JsonReader
import android.util.JsonWriter
import software.pelterel.kindersicherung.codec.BucketCodec
import software.pelterel.kindersicherung.codec.SyncBucket
import software.pelterel.kindersicherung.status.ChildDeviceStatus
import java.io.StringReader
import java.io.StringWriter
import java.security.MessageDigest

/**
 * What a child device last uploaded: a fingerprint of each bucket and of the parents it was
 * encrypted for. Another set of parents changes every bucket, since each carries a key entry per
 * parent.
 */
data class SyncCache(val buckets: Map<SyncBucket, String>, val parents: String) {
    /**
     * The JsonWriter writes into the StringWriter, and use closes and flushes it before toString
     * reads the text, which looks like {"parents":"…","buckets":{"Base":"…"}}.
     */
    fun serialize(): String = StringWriter().also { out ->
        JsonWriter(out).use { writer ->
            writer.beginObject()
            // Parents come first, but parse accepts the two names in either order.
            writer.name("parents").value(parents)
            writer.name("buckets").beginObject()
            for ((bucket, fingerprint) in buckets) {
                // The enum name is the key, so parse can read it back with valueOf; renaming a
                // SyncBucket constant makes old caches unreadable.
                writer.name(bucket.name).value(fingerprint)
            }
            writer.endObject()
            writer.endObject()
        }
    }.toString()

    companion object {
        fun empty() = SyncCache(emptyMap(), "")

        // Base hashes the status with apps and categories set to null, so a new app list changes
        // only the InstalledApps fingerprint. The parent key hashes are sorted before joining, so
        // the same parents in another order give the same fingerprint.
        fun create(status: ChildDeviceStatus, parentKeys: List<ByteArray>) = SyncCache(
            mapOf(
                SyncBucket.Base to fingerprint(BucketCodec.encodeStatus(status.copy(apps = null, categories = null))),
                SyncBucket.InstalledApps to fingerprint(BucketCodec.encodeInstalledApps(status.apps)),
                SyncBucket.Categories to fingerprint(BucketCodec.encodeCategories(status.categories)),
            ),
            fingerprint(parentKeys.map { BucketCodec.hashKey(it) }.sorted().joinToString(",").toByteArray())
        )

        /**
         * The buckets to upload again.
         */
        fun diff(old: SyncCache, new: SyncCache): Set<SyncBucket> =
            if (old.parents != new.parents) new.buckets.keys
            else new.buckets.filter { (bucket, fingerprint) -> old.buckets[bucket] != fingerprint }.keys

        /**
         * An empty or unreadable value gives the empty cache, so every bucket is uploaded.
         */
        fun parse(serialized: String): SyncCache = try {
            JsonReader(StringReader(serialized)).use { reader ->
                var parents = ""
                val buckets = mutableMapOf<SyncBucket, String>()
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "parents" -> parents = reader.nextString()
                        "buckets" -> {
                            reader.beginObject()
                            // An unknown bucket name makes valueOf throw, which sends the whole
                            // parse to the catch.
                            while (reader.hasNext()) buckets[SyncBucket.valueOf(reader.nextName())] = reader.nextString()
                            reader.endObject()
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                SyncCache(buckets, parents)
            }
        } catch (e: Exception) {
            // Any failure in reading, including a truncated string, ends here.
            empty()
        }

        // SHA-256 gives 32 bytes, which become 44 Base64 characters; NO_WRAP keeps them on one
        // line inside the JSON string.
        private fun fingerprint(data: ByteArray): String =
            Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data), Base64.NO_WRAP)
    }
}
