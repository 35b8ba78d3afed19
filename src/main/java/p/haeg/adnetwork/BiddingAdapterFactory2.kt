/*
 * Contract for turning a loaded ad object and its bidding data into an AdPair, or null when none
 * can be built.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

interface BiddingAdapterFactory2 {
    fun createBiddingAdapter(
        adObject: Any?,
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: NativeAdType,
        bidderID: String?,
    ): AdPair?
}
