/*
 * Names the three buckets that BucketPrefixes maps to the prefixes "a" through "c".
 */
package software.pelterel.kindersicherung.codec

enum class SyncBucket {
    Base,
    InstalledApps,
    Categories,
}
