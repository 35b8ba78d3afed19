/*
 * Checks whether a map entry is a successfully loaded Fyber rewarded-video entry for one ad ID.
 */
package p.haeg.adnetwork

internal class AdIdEntryFilter(private val adId: String) {

    fun matches(entry: Map.Entry<*, *>): Boolean {
        val key = entry.key
        val value = entry.value
        val keyString = key.toString()
        // Both substrings may appear anywhere in the key's text; the load check runs only if both
        // match.
        return keyString.contains(adId) && keyString.contains("rewardedVideo-Fyber")
                && LevelPlayAdResolver.isLoadedSuccessfully(value)
    }
}
