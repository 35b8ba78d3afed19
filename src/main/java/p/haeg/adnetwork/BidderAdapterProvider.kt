/*
 * Builds an interstitial adapter from in-app bidding data by wrapping the bidding object in a view
 * tagged with the bidder UUID.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class BidderAdapterProvider(
    private val bidderUUID: String
) : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2? {
        // A null inAppBidding or a null bidding object means no adapter is created.
        val prebidView = adNetworkParams.inAppBidding?.let {
            InAppBiddingHelper.getBiddingObject(
                adNetworkParams
            )
        } ?: return null

        val adView = BidderUuidAdView(adNetworkParams, bidderUUID)
        adNetworkParams.adRef = adView
        adView.setAdView(WeakReference(prebidView))

        // The adapter type depends on whether the wrapped view reports VAST.
        return if (adView.isVast()) PrebidInterstitialVastAdapter(adNetworkParams) else PrebidInterstitialAdNetwork(
            adNetworkParams
        )
    }

}
