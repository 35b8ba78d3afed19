package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineInterstitialFactory : AdapterFactory {
    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val config =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL)
                    as? AdConfig<InterstitialConfig>
        return if (config == null) {
            BidMachineInterstitialAdapter(adNetworkParams)
        } else {
            BidMachineAdContent<InterstitialConfig>(AdFormat.INTERSTITIAL, config).apply {
                setAdView(WeakReference(adNetworkParams.adRef))
                // Registered with the lifecycle before the VAST check so later ad events reach
                // this content.
                adNetworkParams.setAdLifecycle(this)
            }.run {
                // VAST creatives get the second adapter; every other markup gets the default one.
                if (isVast()) {
                    BidMachineInterstitialAdapter2(adNetworkParams)
                } else {
                    BidMachineInterstitialAdapter(adNetworkParams)
                }
            }
        }
    }
}
