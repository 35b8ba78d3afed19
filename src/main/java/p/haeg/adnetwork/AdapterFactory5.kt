package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdapterFactory5 : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        PrebidWinningBidTracker(adNetworkParams).let {
            it.setAdView(WeakReference(adNetworkParams.adRef))
            adNetworkParams.adRef = it
            // Video bids use the VAST adapter; all others use the interstitial adapter.
            return if (it.isVast()) {
                PrebidInterstitialAdapter5(adNetworkParams)
            } else {
                PrebidInterstitialAdapter4(adNetworkParams)
            }
        }
    }
}
