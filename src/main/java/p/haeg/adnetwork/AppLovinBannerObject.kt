package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * The AppLovin banner's network adapter: wraps the banner found by AppLovinBannerAdapter in
 * BannerAdapter3, whose AppLovinBannerAd reads the ad's JSON and markup with the AppLovin banner
 * config.
 */
class AppLovinBannerObject(
    adNetworkParams: AdNetworkParams,
) : MediatedAdNetwork(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.APPLOVIN,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyInitListener()
        )
    ),
    true,
) {

    init {
        // Runs after the superclass constructor has finished.
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without mediator data no ad unit is built.
        if (mediatorExtraData == null) return
        try {
            // A config of any other type throws ClassCastException. It is caught and logged, and
            // adUnit keeps its previous value.
            adUnit = BannerAdapter3(
                adObject,
                mediatorExtraData,
                AdapterManager.getDefaultInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.BANNER) as AppLovinBannerAdapter2
            )
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /** The banner view itself: BannerAdapter3 reads the ad from it on load. */
    override fun createAdData(view: Any?, adContent: String?): Any? = view

    /**
     * No separate ad object: the view is the ad data.
     */
    override fun extractAdObject(view: Any?) = null

    /**
     * Null when there is no ad unit or no extractor, or when the data is not a JSONObject.
     */
    override fun extractAdJson(adData: Any): JSONObject? = adUnit?.extractor?.getData() as? JSONObject
}
