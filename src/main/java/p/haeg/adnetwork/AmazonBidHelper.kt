/*
 * Looks up the Amazon DTBAdResponse kept by the in-app bidding object for an ad format and
 * placement. Both overloads end in fetchDtbResponse. Null comes back for null params, null extra
 * data, a missing Amazon class or a stored object of another type.
 */
package p.haeg.adnetwork

import com.amazon.device.ads.DTBAdResponse
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

internal object AmazonBidHelper {

    fun getDtbResponse(adNetworkParams: AdNetworkParams?): DTBAdResponse? {
        return adNetworkParams?.let { getDtbResponse(adNetworkParams.inAppBidding, adNetworkParams.mediatorExtraData) }
    }

    fun getDtbResponse(inAppBidding: InAppBidding?, mediatorExtraData: MediatorExtraData?): DTBAdResponse? {
        return mediatorExtraData?.let { fetchDtbResponse(inAppBidding, it.adFormat, it.placementId) }
    }

    fun fetchDtbResponse(inAppBidding: InAppBidding?, adFormat: AdFormat, mediationAdUnitId: String): DTBAdResponse? {
        // The class check runs first, so the DTBAdResponse cast is only attempted when that class
        // is available.
        return if (ClassAvailability.isAvailable("com.amazon.device.ads.DTBAdResponse")) {
            inAppBidding?.getAmazonObject(adFormat, mediationAdUnitId) as? DTBAdResponse
        } else null
    }
}
