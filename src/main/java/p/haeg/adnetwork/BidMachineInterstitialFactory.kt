/*
 * Chooses the BidMachine interstitial adapter. Without a stored AdConfig it returns the plain
 * adapter. Otherwise it wraps the ad in a content extractor, registers that on the params, and
 * returns the VAST adapter when the content reports VAST.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineInterstitialFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val config =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL)
                    // An absent object and one of another type both count as no config.
                    as? AdConfig
        return if (config == null) {
            BidMachineInterstitialAdapter(adNetworkParams)
        } else {
            BidMachineAdContent(AdFormat.INTERSTITIAL, config).apply {
                setAdView(WeakReference<Any>(adNetworkParams.adRef))
                // Registered as the ad's extractor before the VAST check so the adapter built
                // below reads this content.
                adNetworkParams.adViewHolder = this
            }.run {
                if (isVast()) {
                    BidMachineInterstitialAdapter2(adNetworkParams)
                } else {
                    BidMachineInterstitialAdapter(adNetworkParams)
                }
            }
        }
    }
}
