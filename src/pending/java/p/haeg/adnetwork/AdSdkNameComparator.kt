package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

internal class AdSdkNameComparator : Comparator<Map.Entry<AdSdk, AdapterVersionChecker>> {
    override fun compare(
        o: Map.Entry<AdSdk, AdapterVersionChecker>,
        o1: Map.Entry<AdSdk, AdapterVersionChecker>
    ): Int = compareValues(o.key.name, o1.key.name)

}
