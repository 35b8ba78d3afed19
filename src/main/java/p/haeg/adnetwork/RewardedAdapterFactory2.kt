/*
 * Picks the rewarded adapter: a type resolver wraps the original ad reference and detects its
 * type, which selects PubMatic for VAST or OpenWrap otherwise.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedAdapterFactory2 : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        InterstitialTypeResolver(AdFormat.REWARDED).apply {
            // The checker gets the original ad reference before it replaces it.
            setAdView(WeakReference(adNetworkParams.adRef))
            // The adapters built below receive params whose adRef is now the resolver.
            adNetworkParams.adRef = this
            return when (refType) {
                AdDataType.VAST -> PubMaticRewardedAdapter(adNetworkParams)
                else -> OpenWrapRewardedAdapter(adNetworkParams)
            }
        }
    }
}
