package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * While the markup type is still unknown, reads the Prebid response id stored on the
 * ad view (the Max key on Max, the interstitial adapter key otherwise) and passes it
 * on for parsing.
 */
class PrebidAdViewExtraResolver(adNetworkParams: AdNetworkParams) :
    PrebidResponseParser(adNetworkParams) {

    override fun setAdView(adView: WeakReference<Any>) {
        try {
            // Once a markup type is known, later views are ignored.
            if (responseType != AdDataType.UNKNOWN) return
            // A view that was already collected is skipped.
            val view = adView.get() ?: return
            val key = if (adNetworkParams.mediatorExtraData.adSdk == AdSdk.MAX)
                getUncacheableString(view, "PrebidMaxMediationAdapterExtraResponseId")
            else
                getPrebidBundleString(view, "PrebidInterstitialAdapterExtraId")
            // Nothing is parsed when no response id is found; any exception while reading is
            // swallowed.
            key?.let { parseBidResponse(adView, it) }
        } catch (e: Exception) {}
    }
}
