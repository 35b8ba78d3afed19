/*
 * Wraps a mediated GAM banner: each ad object with mediator extra data becomes a GamAdWrapper
 * built from the current banner config and the params' ad view holder, and ad data and JSON are
 * later read back through that holder and wrapper. The superclass receives a RewardedAdData set up
 * for GAM in the banner format with the mediator's SDK and placement. The banner config is loaded
 * only in onAdPrepare, after the superclass has prepared.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class GamBannerAdNetwork(
    adNetworkParams: AdNetworkParams,
) : MediatedAdNetwork(
    adNetworkParams,
    createAdNetwork(adNetworkParams),
    true,
) {

    private var gamBannerConfig: GamBannerConfig? = null

    /**
     * Runs during construction, before onAdPrepare, so gamBannerConfig is still null for this
     * first wrapper.
     */
    init {
        handleAdObjectWithEnricher(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without mediator extra data no wrapper is built and adUnit keeps its previous value.
        if (mediatorExtraData != null) {
            try {
                adUnit = GamAdWrapper(
                    adObject,
                    mediatorExtraData,
                    gamBannerConfig,
                    getParams().adViewHolder as AdMetaDataExtractor<Any>,
                    getParams().isBlocked
                )
            } catch (e: Exception) {
                // A failed wrapper build (including the cast of the extractor) is logged and swallowed,
                // leaving adUnit unchanged.
                ErrorLogger.log(e)
            }
        }
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        loadBannerConfig()
    }

    private fun loadBannerConfig() {
        gamBannerConfig =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.BANNER) as GamBannerConfig
    }

    override fun createAdData(view: Any?, adContent: String?): Any? {
        return getParams().adViewHolder?.getData()
    }

    override fun extractAdObject(view: Any?) = null

    override fun extractAdJson(adData: Any): JSONObject? {

        // Before the JSON is returned, the wrapper's format type is handed to the presenter as its
        // ad callback; with no adUnit both steps are skipped and null is returned, as it is when
        // the extractor data is not a JSONObject.
        adUnit?.adFormatType?.let {
            presenter?.setAdCallback(it)
        }

        return adUnit?.extractor?.getData() as? JSONObject
    }

    companion object {
        private fun createAdNetwork(adNetworkParams: AdNetworkParams) =
            RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.GAM,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener()
                )
            )
    }
}
