/*
 * Native adapter for Prebid native ads. onAdReady wraps the ad in mediator data under the PREBID
 * SDK and NATIVE format. It builds network params with a new analysis handler and event bus, then
 * starts a NativeAdLoader that pairs the Prebid extractor with a load task sharing those params
 * and adState. blockSettings and adWrapper are then taken from the loader's session. createAdUnit
 * ignores both arguments and uses adUnitId with the current wrapper's SDK, and getAdData always
 * returns null.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeAdapter(mediationParams: MediationParams) :
    NativeAdapterBase<PrebidNativeAd>(mediationParams, null) {

    override fun createAdUnit(
        nativeAd: PrebidNativeAd,
        extractedData: JSONObject?
    ): AdParams = AdParams(adUnitId, adWrapper.adSdk)

    override fun onAdReady(nativeAd: PrebidNativeAd) {

        val mediatorExtraData = MediatorExtraData(AdSdk.PREBID, nativeAd, AdFormat.NATIVE, adUnitId)

        val adNetworkParams = AdNetworkParams(
            AdAnalysisHandler(),
            mediatorExtraData,
            nativeAd,
            EventBus(CoroutineScopes.scope),
            inAppBidding = inAppBidding
        )
        adSession = NativeAdLoader(
            adNetworkParams,
            AdPair(
                PrebidNativeExtractor(),
                AdLoadTask(
                    inAppBidding,
                    null,
                    AdViewTracker(adNetworkParams),
                    mediatorExtraData,
                    NativeAdType.NATIVE_AD,
                    adState
                )
            )
        )
        // blockSettings and adWrapper stay unchanged when getSession returns null.
        adSession.getSession()?.let {
            blockSettings = it.session
            adWrapper = it.config
        }
    }

    override fun getAdData(): Any? {
        return null
    }
}
