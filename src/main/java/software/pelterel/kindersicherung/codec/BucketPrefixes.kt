/*
 * A round trip through getPrefix and then fromPrefix returns the same bucket for each of the three
 * buckets.
 */
package software.pelterel.kindersicherung.codec

// Maps each sync bucket to its one-letter prefix and back.
object BucketPrefixes {
    fun getPrefix(bucket: SyncBucket): String = when (bucket) {
        SyncBucket.Base -> "a"
        SyncBucket.InstalledApps -> "b"
        SyncBucket.Categories -> "c"
    }

    /**
     * Matching is exact and case-sensitive, so "A", an empty string or any longer string yields
     * null.
     */
    fun fromPrefix(prefix: String): SyncBucket? = when (prefix) {
        "a" -> SyncBucket.Base
        "b" -> SyncBucket.InstalledApps
        "c" -> SyncBucket.Categories
        else -> null
    }

    val buckets = setOf(SyncBucket.Base, SyncBucket.InstalledApps, SyncBucket.Categories)
}
