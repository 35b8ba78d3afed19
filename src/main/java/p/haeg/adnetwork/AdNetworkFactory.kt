/*
 * Builds the banner adapter for a network request and stores a banner ad data holder, wrapping the
 * request's ad object, back on the params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val adData = VungleAdData(AdFormat.BANNER)
        adNetworkParams.adViewHolder = adData
        adData.setAdView(WeakReference<Any>(adNetworkParams.adRef))
        // The holder's refType, read after the view is attached, picks the adapter: JSON gives
        // VungleBannerAdapter, any other type gives VungleBannerAdapter2.
        when (adData.refType) {
            AdDataType.JSON -> {
                return VungleBannerAdapter(adNetworkParams)
            }
            else -> {
                return VungleBannerAdapter2(adNetworkParams)
            }
        }
    }
}
