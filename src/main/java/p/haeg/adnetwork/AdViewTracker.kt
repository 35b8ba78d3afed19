/*
 * Passes a weakly held ad view to the inherited bid parsing and discards any exception it raises.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class AdViewTracker(adNetworkParams: AdNetworkParams) : PrebidBidParser(adNetworkParams) {

    override fun setAdView(adView: WeakReference<Any>) {
        try {
            parseBidsFromAd(adView, "")
        } catch (ex: Exception) {

        }
    }

}
