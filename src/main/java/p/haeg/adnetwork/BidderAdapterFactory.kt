/*
 * Builds a Prebid rewarded VAST adapter for an in-app bid after tagging the params' ad reference
 * with the bidder UUID.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class BidderAdapterFactory(
    private val bidderUUID: String
) : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2? {
        // Returns null when there is no in-app bidding data or no bid object. adRef is set before
        // the adapter is built, so the adapter sees it.
        adNetworkParams.inAppBidding ?: return null
        val bidObject = InAppBiddingHelper.getBiddingObject(adNetworkParams) ?: return null
        val uuidReference = BidderUuidAdView(adNetworkParams, bidderUUID)
        adNetworkParams.adRef = uuidReference
        uuidReference.setAdView(WeakReference(bidObject))
        return PrebidRewardedVastAdapter(adNetworkParams)
    }

}
