/*
 * Looks up a prebid object on the in-app bidding source, using the format and placement id carried
 * in the mediator extra data.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

object InAppBiddingHelper {

    fun getBiddingObject(adNetworkParams: AdNetworkParams?) : Any? {
        return adNetworkParams?.let {
            getPrebidObject(
                it.inAppBidding,
                it.mediatorExtraData
            )
        }
    }

    fun getPrebidObject(
        inAppBidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData?,
    ): Any? {
        // If either argument is null the result is null and the bidding object is never called.
        return if (inAppBidding == null || mediatorExtraData == null) {
            null
        } else mediatorExtraData.let {
            inAppBidding.getPrebidObject(it.format, it.placementId)
        }
    }


}
