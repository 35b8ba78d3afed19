/*
 * Connects a mediated Mintegral banner to the SDK's mediated network base. The features are built
 * from the params with fixed Mintegral and banner values, and the banner config is fetched from
 * the adapter manager. The ad object is then wrapped in a Mintegral ad unit, whose extractor
 * supplies the ad JSON.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class MintegralBannerAdapter(
    adNetworkParams: AdNetworkParams
) : MediatedAdNetwork(adNetworkParams, createFeatures(adNetworkParams) ,true) {

    private lateinit var config: BannerConfig2

    companion object {
        /**
         * Lives in the companion because it is called while the superclass arguments are built,
         * before this instance exists.
         */
        private fun createFeatures(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MINTEGRAL,
                    listOf(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener(),
                )
            )
        }
    }

    init {
        // Loads config first, because handleAdObject reads this lateinit field.
        loadConfig()
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadConfig() {
        config = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.MINTEGRAL,
            AdFormat.BANNER
        ) as BannerConfig2
    }

    override fun extractAdJson(obj: Any): JSONObject? {
        // Passes the ad unit's format type to the presenter before extracting; if adUnit is null,
        // both steps are skipped and null is returned.
        adUnit?.adFormatType?.let { presenter?.setAdCallback(it) }
        return adUnit?.extractor?.getData() as? JSONObject?
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
    }

    override fun handleAdObject(adObject: Any?, adInfo: MediatorExtraData?) {
        // Without ad info, adUnit keeps its previous value.
        if (adInfo == null) return
        runCatchingLogged {
            adUnit = MintegralBannerAdapter2(adObject, adInfo, config)
        }
    }

    /**
     * adUnit!! is read here, so this must only run after handleAdObject has set the ad
     * unit.
     */
    override fun createAdData(adObject: Any?, mediationUnitId: String?): Any? {
        return adUnit!!.extractor?.getData()
    }

    override fun extractAdObject(data: Any?): Any? = null

}
