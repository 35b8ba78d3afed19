/*
 * Builds an AdPair for in-app bidding ads by wrapping the loaded ad in a load task that pairs a
 * PrebidNativeExtractor with a bidder-keyed ad view. Returns null when either the bidding
 * interface or the bidder ID is missing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

class InAppBiddingAdapterFactory : BiddingAdapterFactory2 {

    override fun createBiddingAdapter(
        adObject: Any?,
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: NativeAdType,
        bidderID: String?,
    ): AdPair? {
        val biddingInterface = inAppBidding ?: return null
        val bidder = bidderID ?: return null
        // Each call builds a fresh AdAnalysisHandler and an EventBus on CoroutineScopes.scope for
        // its own ad view.
        val adLoadTask = AdLoadTask(
            biddingInterface,
            null,
            BidderUuidAdView(
                AdNetworkParams(
                    eventsBridge = AdAnalysisHandler(),
                    mediatorExtraData = mediatorExtraData,
                    loadedAd = adObject,
                    eventBus = EventBus(CoroutineScopes.scope),
                    inAppBidding = biddingInterface
                ),
                bidder
            ),
            mediatorExtraData, nativeFormatClass, null
        )
        return AdPair(PrebidNativeExtractor(), adLoadTask)
    }
}
