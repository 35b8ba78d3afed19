package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdMobBannerAdapter3(
    params: AdNetworkParams,
) : MediatedAdNetwork(
    adNetworkParams = params,
    adData = AdData(
        FeaturesParams(
            eventBus = params.eventBus,
            scope = params.scope,
            adSdk = AdSdk.ADMOB,
            initClassNames = emptyList(),
            adFormat = AdFormat.BANNER,
            mediatorSdk = params.mediatorExtraData.adSdk,
            mediatorVersion = params.mediatorExtraData.placementId,
            initListener = EmptyInitListener()
        )
    ),
    siPartial = true,
) {
    private var currentAdConfig: AdMobBannerConfig? = null

    init {
        // Config loads before the VAST backup so the adapter starts with current settings.
        loadConfig()
        setVastDataBackup(params.adRef, params.mediatorExtraData, null)
    }

    override fun handleAdObject(
        adObject: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // Without mediator data no adapter is built, so later bridge and JSON lookups return null.
        mediatorExtraData?.let { data ->
            try {
                @Suppress("UNCHECKED_CAST")
                adapter = BannerAdapterData(
                    adObject,
                    data,
                    isVast = adNetworkParams.isVast,
                    bannerData = adNetworkParams.metaDataExtractor as AdMetaDataExtractor<Any>
                )
            } catch (e: Exception) {
                // A failed cast or build is logged and swallowed, leaving the previous adapter in
                // place.
                ErrorLogger.logException(e)
            }
        }
    }

    override fun refresh() {
        super.refresh()
        // Reloaded after the base refresh so the refreshed ad uses the latest stored config.
        loadConfig()
    }

    private fun loadConfig() {
        // The hard cast throws ClassCastException if the stored object is not an
        // AdMobBannerConfig.
        currentAdConfig = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.ADMOB, AdFormat.BANNER) as AdMobBannerConfig
    }

    override fun extractAdObject(adView: Any?): Nothing? = null

    override fun extractAdJson(adObject: Any): JSONObject? {
        // Bridge data is pushed before the JSON is read, so both describe the same ad.
        adapter?.getBridgeData()?.let { bridgeData ->
            bridge?.update(bridgeData)
        }
        return adapter?.metaDataExtractor?.data as? JSONObject
    }

    override fun createAdData(adObject: Any?, postBidData: String?): Any? {
        return adNetworkParams.metaDataExtractor?.data
    }
}
