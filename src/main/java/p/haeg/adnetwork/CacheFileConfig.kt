/*
 * Holds a cache file name with the preference keys for its last caching time and its existence.
 */
package p.haeg.adnetwork

class CacheFileConfig(
    val fileNameToCache: String,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String
)
