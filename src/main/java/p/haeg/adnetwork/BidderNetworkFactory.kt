/*
 * Builds a banner adapter for in-app bidding. When the params carry bidding data and a bidding
 * object is found, it wraps that object in a BidderUuidAdView tied to the bidder id and records
 * the view on the params. It then picks an adapter by whether the view reports VAST, JSON or
 * neither.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

class BidderNetworkFactory(
    private val bidderUUID: String
) : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2? {
        // Returns null, and no adapter is built, when inAppBidding is null or no bidding object is
        // found.
        return adNetworkParams.inAppBidding?.let { inAppBiddingParams ->
            InAppBiddingHelper.getBiddingObject(
                adNetworkParams
            )
        }?.let { biddingObject ->

            BidderUuidAdView(adNetworkParams, bidderUUID).apply {
                // adRef is set before the adapter is built from the same params.
                adNetworkParams.adRef = this
                setAdView(WeakReference(biddingObject))
            }.run {
                // Checked in order: VAST wins over JSON.
                // PrebidBannerAdapter is the fallback.
                when {
                    isVast() -> PrebidBannerAdapter2(
                        adNetworkParams
                    )

                    isJson() -> PrebidBannerNetwork(
                        adNetworkParams
                    )

                    else -> PrebidBannerAdapter(
                        adNetworkParams
                    )
                }
            }
        }
    }
}
