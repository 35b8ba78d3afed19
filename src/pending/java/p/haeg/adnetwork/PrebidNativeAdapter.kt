package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeAdapter(mediationParams: MediationParams) :
    NativeAdapterBase<PrebidNativeAd>(mediationParams, null) {

    /**
     * Extracted JSON is ignored; ad data comes only from the placement and config.
     */
    override fun createAdData(
        nativeAd: PrebidNativeAd,
        extractedData: JSONObject?
    ): AdParams = AdParams(placementId, config.adParams)

    override fun loadNativeAd(nativeAd: PrebidNativeAd) {

        val mediatorExtraData = MediatorExtraData(AdSdk.PREBID, nativeAd, AdFormat.NATIVE, placementId)

        val adNetworkParams = AdNetworkParams(
            AdAnalysisHandler(),
            mediatorExtraData,
            nativeAd,
            EventBus(CoroutineScopes.scope),
            inAppBidding = inAppBidding
        )
        loader = NativeAdLoader(
            adNetworkParams,
            AdPair(
                PrebidNativeExtractor(),
                AdLoadTask(
                    inAppBidding,
                    null,
                    AdViewTracker(adNetworkParams),
                    mediatorExtraData,
                    NativeAdType.NATIVE_AD,
                    eventBus
                )
            )
        )
        // Session and config stay unchanged when loadAd returns null.
        loader.loadAd()?.let {
            session = it.session
            config = it.config
        }
    }

    override fun createAdObject(): Any? {
        return null
    }
}
