/*
 * Chooses the adapter for a Prebid ad. A PrebidWinningBidTracker is registered as the params'
 * adViewHolder and given a weak reference to the ad object, then decides whether the bid won. A
 * won bid gets PrebidBannerAdapter3, and any other bid gets PrebidBannerHandler.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class PrebidAdapterFactory : NetworkAdapterFactory {
    override fun create(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val withWinnerTracker = PrebidWinningBidTracker(adNetworkParams).apply {
            adNetworkParams.adViewHolder = this
            setAdView(WeakReference(adNetworkParams.adObject))
        }
        return if (withWinnerTracker.isWinningBid()) {
            PrebidBannerAdapter3(adNetworkParams)
        } else {
            PrebidBannerHandler(adNetworkParams)
        }
    }
}
