package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import org.json.JSONObject

/**
 * Yandex banner wrapper with scanning enabled. Rendering data is extracted through PlayerBase
 * once both the view and the mediator data are present.
 */
class YandexBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdWrapper(
    adNetworkParams = adNetworkParams,
    adConfigParamsObject = createAdConfig(adNetworkParams),
    isScanningEnabled = true
) {
    private var yandexBanner: BannerAdResponse? = null

    init {
        // This must run before processAdNetworkParams, so the Yandex adapter is looked up before
        // the ad is processed.
        fetchYandexBanner()
        processAdNetworkParams(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    companion object {
        fun createAdConfig(adNetworkParams: AdNetworkParams): RewardedAdData {
            val dataConfig = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.YANDEX,
                activityClassNames = emptyList(),
                adFormat = AdFormat.BANNER,
                mediatorSdk = adNetworkParams.mediatorExtraData.adSdk,
                adUnitId = adNetworkParams.mediatorExtraData.getPlacementId(),
                playerConfig = EmptyInitListener()
            )
            return RewardedAdData(dataConfig)
        }
    }


    override fun createAdData(view: Any?, adContent: String?): Any? {
        return adRef.getAdInfo()?.getData()
    }

    /**
     * There is no separate ad object. The metadata extractor supplies the data instead.
     */
    override fun extractAdObject(adView: Any?): Any? = null

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // With a null view, null mediator data, or an extractor of another type, adRenderer keeps
        // its previous value.
        if (adView != null && mediatorExtraData != null) {
            val metaDataExtractor = adRef.getAdInfo() as? AdMetaDataExtractor
            if (metaDataExtractor != null) {
                adRenderer = PlayerBase(
                    rootView = adView,
                    adNetworkView = null,
                    adFormat = AdFormat.BANNER,
                    mediatorExtraData = mediatorExtraData,
                    adMetaDataExtractor = metaDataExtractor,
                    eventBus = eventBus
                )
            }
        }
    }

    override fun onRefresh(adData: Any): JSONObject? {
        val data = adRenderer?.getAdInfo()?.getData()
        // Non-JSON data, or a missing renderer, gives null.
        return if (data is JSONObject) data else null
    }

    private fun fetchYandexBanner() {
        yandexBanner = AdapterManager.getDefaultInstance().getAdapter(
            adSdk = AdSdk.YANDEX,
            adFormat = AdFormat.BANNER
        ) as? BannerAdResponse
    }

    override fun onRefreshReset() {
        // After a refresh the adapter is fetched again, because the registered instance may have
        // changed.
        super.onRefreshReset()
        fetchYandexBanner()
    }
}
