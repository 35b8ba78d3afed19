/*
 * Orders ad network map entries alphabetically by the name of each AdSdk key, for use when the
 * debug report is sorted.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class AdSdkNameComparator : Comparator<Map.Entry<AdSdk, AdNetwork>> {
    override fun compare(
        o: Map.Entry<AdSdk, AdNetwork>,
        o1: Map.Entry<AdSdk, AdNetwork>
    ): Int = compareValues(o.key.name, o1.key.name)

}
