/*
 * While the response type is still UNKNOWN, reads an extra id from the ad and passes it to
 * parseBidResponse. For MAX the id comes from a MAX-specific field; for any other mediator it
 * comes from the Prebid bundle. Exceptions are dropped.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidRewardedAdapter(
    adNetworkParams: AdNetworkParams,
) : PrebidResponseParser(adNetworkParams) {

    override fun setAdView(adView: WeakReference<Any>) {
        try {
            // Any responseType other than UNKNOWN skips all work.
            if (responseType == AdDataType.UNKNOWN) {
                adView.get()?.let { ad ->
                    val extraId = when (adNetworkParams.mediatorExtraData.adSdk) {
                        AdSdk.MAX -> {
                            getUncacheableString(
                                ad,
                                "PrebidMaxMediationAdapterExtraResponseId"
                            )
                        }

                        else -> getPrebidBundleString(ad, "PrebidRewardedAdapterExtraId")
                    }
                    // Nothing is parsed when no id was found.
                    extraId?.let { parseBidResponse(adView, it) }
                }
            }
        } catch (e: Exception) {
        }
    }
}
