/*
 * Reads a bid response string from a Prebid ad object while its data type is still unknown.
 * MAX-mediated ads read it as an uncacheable string, and every other SDK reads it as a bundle
 * string. Any value found goes to parseBidResponse.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidExtraIdResolver(adNetworkParams: AdNetworkParams) : PrebidResponseParser(adNetworkParams) {

    override fun setAdView(adView: WeakReference<Any>) {
        try {
            // Once the response type is known, later calls do nothing.
            if (responseType == AdDataType.UNKNOWN) {
                val ad = adView.get()
                val bidResponse = ad?.let {
                    when (adNetworkParams.mediatorExtraData.adSdk) {
                        AdSdk.MAX -> {
                            getUncacheableString(ad, "PrebidMaxMediationAdapterExtraResponseId")
                        }

                        else -> {
                            getPrebidBundleString(ad, "PrebidBannerAdapterExtraId")
                        }
                    }
                }
                bidResponse?.let { parseBidResponse(adView, it) }
            }
        } catch (e: Exception) {
            // lookup failures leave the ad data untouched
        }
    }
}
