/*
 * Builds the banner event adapter. A banner-format resolver wraps the ad reference and is stored
 * as the params' view holder, and its refType picks VAST or Pubmatic handling.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class BannerAdapterFactory2 : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        return when (InterstitialTypeResolver(AdFormat.BANNER).apply {
            setAdView(WeakReference(adNetworkParams.adRef))
            adNetworkParams.adViewHolder = this
        }.refType) {
            AdDataType.VAST -> VastBannerAdapter(adNetworkParams)
            else -> PubmaticBannerAdapter(adNetworkParams)
        }
    }
}
