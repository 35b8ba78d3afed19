/*
 * Builds the listener for an InMobi ad: an InMobiAdAdapter receives a weak reference to the ad,
 * its extractor is stored on the params, and the extractor's ref type picks the banner adapter
 * returned.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

internal class AdNetworkAdapterFactory2 : AdapterFactory {

    override fun createAdapter(
        adNetworkParams: AdNetworkParams,
    ): AdEventListener2 {
        val adapter = InMobiAdAdapter(adNetworkParams)
        adapter.notifyAdView(WeakReference(adNetworkParams.adRef))
        val extractor = adapter.adData
        adNetworkParams.adViewHolder = extractor
        return when (extractor?.refType) {
            AdDataType.JSON -> InMobiBannerAdapter(adNetworkParams)
            else -> InMobiBannerAdapter3(adNetworkParams)
        }
    }
}
