/*
 * Builds interstitial adapters. It wraps the params' adRef in a VungleAdData, stores that data as
 * both adRef and adViewHolder, and returns one of two network adapters depending on whether the
 * data reports a video.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialAdapterFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        return adNetworkParams
            .let {
                VungleAdData(AdFormat.INTERSTITIAL)
                    .apply {
                        setAdView(
                            WeakReference<Any>(adNetworkParams.adRef)
                        )
                    }.let {
                        // From here on adRef holds the data object; the original ad is reachable
                        // only through the WeakReference set above.
                        adNetworkParams.adRef = it
                        // The adapters read the data back as the params' extractor.
                        adNetworkParams.adViewHolder = it
                        when (it.isVideo()) {
                            true -> VungleInterstitialNetwork(adNetworkParams)
                            else -> VungleInterstitialNetwork2(adNetworkParams)
                        }
                    }
            }
    }
}
