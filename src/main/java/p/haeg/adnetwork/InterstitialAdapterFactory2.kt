/*
 * Wraps an interstitial adRef in an InterstitialTypeResolver and stores it on the params. It then
 * chooses a VAST or OpenWrap adapter from the resolver's refType.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialAdapterFactory2 : AdapterFactory {

    override fun createAdapter(
        adNetworkParams: AdNetworkParams
    ): AdEventListener2 {
        val pubMaticBidHandler = InterstitialTypeResolver(AdFormat.INTERSTITIAL)
        pubMaticBidHandler.setAdView(WeakReference<Any>(adNetworkParams.adRef))
        adNetworkParams.adViewHolder = pubMaticBidHandler

        // Any type other than VAST, including unknown ones, goes to OpenWrapAdapter.
        val adapter: AdEventListener2 = when (pubMaticBidHandler.refType) {
            AdDataType.VAST -> {
                VastAdNetwork(adNetworkParams)
            }
            else -> {
                OpenWrapAdapter(adNetworkParams)
            }
        }
        return adapter
    }
}
