/*
 * Orders version maps by their "ad_ver" value using AppUtils.compareVersions; a map lacking that
 * key compares as the default version.
 */
package p.haeg.adnetwork

internal class AdVersionComparator(
    private val defaultVersion: String,
) : Comparator<Map<String, String>> {
    override fun compare(o1: Map<String, String>, o2: Map<String, String>): Int {
        val adVersion1 = o1["ad_ver"] ?: defaultVersion
        val adVersion2 = o2["ad_ver"] ?: defaultVersion
        return AppUtils.compareVersions(adVersion1, adVersion2)
    }
}
