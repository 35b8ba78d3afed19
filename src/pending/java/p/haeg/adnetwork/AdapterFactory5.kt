package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdapterFactory5 : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        PrebidWinningBidTracker(adNetworkParams).let { adNetworkParams.adRef = it
            it.setAdView(WeakReference(adNetworkParams.adRef))
            // Video bids use the rewarded adapter; all others use the interstitial adapter.
            return if (it.isVideo()) {
                PrebidRewardedAdapter(adNetworkParams)
            } else {
                PrebidInterstitialAdapter4(adNetworkParams)
            }
        }
    }
}
