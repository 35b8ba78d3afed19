/*
 * Hands the weakly held ad and the bidder UUID to the inherited bid parser, discarding any
 * exception it throws.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

internal class BidderUuidAdView(
    adnetworkParams: AdNetworkParams,
    private val bidderUUID: String,
) : PrebidBidParser(adnetworkParams) {

    override fun setAdView(ref: WeakReference<Any>) {
        try {
            parseBidsFromAd(ref, bidderUUID)
        } catch (_: Exception) {
        }
    }
}
