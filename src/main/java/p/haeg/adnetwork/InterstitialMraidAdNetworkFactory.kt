/*
 * Builds the event listener for a Prebid-rendered interstitial served through a mediator. A
 * PrebidAdViewExtraResolver is stored on the params as adRef. When an in-app bidding object
 * exists, the resolver is also given that object. Together, the response type (MRAID or VAST) and
 * the mediator SDK (ADMOB or MAX) pick the reflection ids; any other pair yields an empty
 * PrebidMediationRefIdParams. VAST responses get PrebidInterstitialAdapter2, and anything else is
 * logged and gets PrebidInterstitialAdapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class InterstitialMraidAdNetworkFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val adViewScanner = PrebidAdViewExtraResolver(adNetworkParams)
        adNetworkParams.adRef = adViewScanner
        // Must run before responseType and isVast are read below; without a bidding object they
        // reflect the scanner as constructed.
        InAppBiddingHelper.getBiddingObject(adNetworkParams)?.let { inAppBidding -> adViewScanner.setAdView(WeakReference(inAppBidding)) }

        val refIdParams = structuresFor(adNetworkParams, adViewScanner.responseType)

        // Every non-VAST type, MRAID and unknown alike, goes to PrebidInterstitialAdapter after a
        // log entry.
        return if (adViewScanner.isVast()) PrebidInterstitialAdapter2(adNetworkParams, refIdParams) else {
            ErrorLogger.log("PrebidMediationInterstitialMraidAdNetwork")
            PrebidInterstitialAdapter(adNetworkParams, refIdParams)
        }
    }

    private fun mraidStructures(adNetworkParams: AdNetworkParams) = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.ADMOB -> PrebidMediationRefIdParams(
            webView = ReflectionId.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
            androidDialog = ReflectionId.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG
        )

        AdSdk.MAX -> PrebidMediationRefIdParams(
            webView = ReflectionId.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
            androidDialog = ReflectionId.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG
        )

        else -> PrebidMediationRefIdParams()
    }

    /**
     * VAST id sets also carry an exoPlayer id, which the MRAID sets leave out.
     */
    private fun vastStructures(adNetworkParams: AdNetworkParams) = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.ADMOB -> PrebidMediationRefIdParams(
            webView = ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
            androidDialog = ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
            exoPlayer = ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
        )

        AdSdk.MAX -> PrebidMediationRefIdParams(
            webView = ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
            androidDialog = ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
            exoPlayer = ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER
        )

        else -> PrebidMediationRefIdParams()
    }

    /**
     * For example, VAST with MAX yields the MAX VAST webView, dialog and exoPlayer ids, and an
     * unknown type yields empty params whatever the mediator.
     */
    private fun structuresFor(adNetworkParams: AdNetworkParams, adDataType: AdDataType) = when (adDataType) {
        AdDataType.MRAID -> mraidStructures(adNetworkParams)
        AdDataType.VAST -> vastStructures(adNetworkParams)
        else -> PrebidMediationRefIdParams()
    }
}
