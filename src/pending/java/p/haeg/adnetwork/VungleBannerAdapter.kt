package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class VungleBannerAdapter(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork<RewardedAdData, FeaturesParams>(
        adNetworkParams,
        createParams(adNetworkParams),
        true
    ) {

    companion object {
        private fun createParams(adNetworkParams: AdNetworkParams): RewardedAdData = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.VUNGLE,
                allowedOriginMethods = emptyList(),
                adFormat = AdFormat.BANNER,
                mediatorSdk = adNetworkParams.mediatorExtraData.adSdk,
                placementId = adNetworkParams.mediatorExtraData.placementId,
                customInitListener = EmptyInitListener(),
            )
        )
    }

    private var currentBid: AdAdapter2? = null

    init {
        setupAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Banners have no ad object taken from the view; the bid made in handleAdObject is used
     * instead.
     */
    override fun extractAdObject(view: Any?): Nothing? = null

    override fun extractAdJson(data: Any): JSONObject? {
        // A bid with a native ad type is reported as a high-CPM event before its JSON is returned.
        currentBid?.let { bid ->
            bid.nativeAdType?.let {
                presenter?.onHighCpmEvent(it)
            }
        }
        // Null when no bid exists yet or its data is not a JSONObject.
        return currentBid?.adInfo?.data as? JSONObject
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    override fun handleAdObject(
        adObject: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // Without mediator data no bid is built and currentBid keeps its last value.
        mediatorExtraData ?: return
        (adWrapper.adData as? VungleAdData)?.let { vungleData ->
            runCatchingLogged {
                // Built only when the ad data is VungleAdData; a failing constructor is logged and
                // leaves currentBid unchanged.
                currentBid = VungleAdWrapper(
                    adObject,
                    null,
                    adWrapper.adSlot,
                    AdFormat.BANNER,
                    vungleData,
                    adWrapper.adSdk,
                )
            }
        }
    }

    override fun createAdData(view: Any?, adContent: String?): Any? {
        return adWrapper.adData?.data
    }

}
