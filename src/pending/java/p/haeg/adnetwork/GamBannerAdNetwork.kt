package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class GamBannerAdNetwork(
    adNetworkParams: AdNetworkParams,
) : MediatedAdNetwork(
    adNetworkParams,
    createAdNetwork(adNetworkParams),
    isForwardingCalls = true,
) {

    private var gamBannerConfig: GamBannerConfig? = null

    /**
     * Runs during construction, before onInitialized, so gamBannerConfig is still null for this
     * first wrapper.
     */
    init {
        onAdObjectReceived(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Without mediator extra data no wrapper is built and adUnit keeps its previous value.
     */
    override fun handleAdObject(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        if (mediatorExtraData != null) {
            try {
                adUnit = GamAdWrapper(
                    adObject,
                    mediatorExtraData,
                    gamBannerConfig,
                    params.loadedAd as AdMetaDataExtractor<Any>,
                    isBlocked = params.isBlocked
                )
            } catch (e: Exception) {
                // A failed wrapper build (including the cast of loadedAd) is logged and swallowed,
                // leaving adUnit unchanged.
                ExceptionLogger.log(e)
            }
        }
    }

    override fun onInitialized() {
        super.onInitialized()
        loadBannerConfig()
    }

    private fun loadBannerConfig() {
        // The cast throws if the provider returns another type or null for GAM banner.
        gamBannerConfig =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.BANNER) as GamBannerConfig
    }

    /**
     * Ignores the view and content; the data comes from the loaded ad extractor.
     */
    override fun createAdData(view: Any?, adContent: String?): Any? {
        return params.loadedAd?.getData()
    }

    override fun extractAdObject(view: Any?) = null

    override fun extractAdJson(adData: Any): JSONObject? {

        // Forwards the ad format to the presenter as a side effect before the JSON is returned.
        adUnit?.adFormat?.let {
            presenter?.onAdFormat(it)
        }

        // Returns null when the mediator data is not a JSONObject.
        return adUnit?.mediatorInfo?.getData() as? JSONObject
    }

    companion object {
        private fun createAdNetwork(adNetworkParams: AdNetworkParams) =
            BaseBannerAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.GAM,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    AdDataProcessor()
                )
            )
    }
}
