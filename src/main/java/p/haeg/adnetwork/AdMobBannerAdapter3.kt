package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdMobBannerAdapter3(
    params: AdNetworkParams,
) : MediatedAdNetwork(
    params,
    RewardedAdData(
        FeaturesParams(
            eventBus = params.eventBus,
            coroutineScope = params.scope,
            adSdk = AdSdk.ADMOB,
            displayActivityClassNameList = emptyList(),
            presentationAdFormat = AdFormat.BANNER,
            mediationSdk = params.mediatorExtraData.adSdk,
            adUnitId = params.mediatorExtraData.placementId,
            playerMuter = EmptyInitListener()
        )
    ),
    true,
) {
    private var currentAdConfig: AdMobBannerAdapter2? = null

    init {
        // Config loads before the ad object is handled so the adapter starts with current settings.
        loadConfig()
        handleAdObjectWithEnricher(params.adRef, params.mediatorExtraData, null)
    }

    override fun handleAdObject(
        adObject: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // Without mediator data no adapter is built, so later bridge and JSON lookups return null.
        mediatorExtraData?.let { data ->
            try {
                @Suppress("UNCHECKED_CAST")
                adUnit = AdMobAdWrapper(
                    adObject,
                    data,
                    getParams().isBlocked,
                    getParams().adViewHolder as AdMetaDataExtractor<Any>
                )
            } catch (e: Exception) {
                // A failed cast or build is logged and swallowed, leaving the previous adapter in
                // place.
                ErrorLogger.log(e)
            }
        }
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        // Reloaded after the base refresh so the refreshed ad uses the latest stored config.
        loadConfig()
    }

    private fun loadConfig() {
        // The hard cast throws ClassCastException if the stored object is not an
        // AdMobBannerAdapter2.
        currentAdConfig = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.ADMOB, AdFormat.BANNER) as AdMobBannerAdapter2
    }

    override fun extractAdObject(adView: Any?): Nothing? = null

    override fun extractAdJson(adObject: Any): JSONObject? {
        // The ad format is pushed to the presenter before the JSON is read, so both describe the
        // same ad.
        adUnit?.adFormatType?.let {
            presenter?.setAdCallback(it)
        }
        return adUnit?.extractor?.getData() as? JSONObject
    }

    override fun createAdData(adObject: Any?, postBidData: String?): Any? {
        return getParams().adViewHolder?.getData()
    }
}
