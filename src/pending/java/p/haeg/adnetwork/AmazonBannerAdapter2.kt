package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter2(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            mainAdSdk = AdSdk.AMAZON,
            additionalSdks = emptyList(),
            adFormat = AdFormat.BANNER,
            mediatorSdk = adNetworkParams.mediatorExtraData.adSdk,
            placementId = adNetworkParams.mediatorExtraData.placementId,
            initListener = EmptyInitListener(),
        )
    ),
    false,
) {
    /**
     * Must be set before loadAd runs, which is why the init block loads the config first.
     */
    private lateinit var config: AmazonBannerConfig

    init {
        // The cast throws if the registered Amazon banner object is missing or of another type,
        // failing construction.
        loadAmazonBannerConfig()
        // The data enricher is passed only on this initial load.
        loadAd(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, dataEnricher = FileUrlDataEnricher())
    }

    /**
     * adView is ignored; the adapter data is built from the mediator extras and the loaded config.
     */
    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adData = AmazonBannerAdapter3(
            mediatorExtraData, getFeatureParams().adUnitId, getEventBus(), getFeatureParams().coroutineScope, config
        )
    }

    fun loadAmazonBannerConfig() {
        config = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.AMAZON, AdFormat.BANNER) as AmazonBannerConfig
    }
}
