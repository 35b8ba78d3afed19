/*
 * Connects Yandex banner ads to the mediated ad flow. The constructor caches the Yandex banner
 * response from the adapter manager, then handles the initial ad object; onAdPrepare fetches the
 * response again. handleAdObject builds a YandexAdapter ad unit around the ad reference's metadata
 * extractor, and extractAdJson reads that unit's extractor data.
 */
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
) : MediatedAdNetwork(
    adNetworkParams,
    createAdConfig(adNetworkParams),
    true
) {
    /**
     * Stays null until fetched, and is also null when the stored object is not a BannerAdResponse.
     */
    private var yandexBanner: BannerAdResponse? = null

    init {
        fetchYandexBanner()
        handleAdObjectWithEnricher(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    companion object {
        fun createAdConfig(adNetworkParams: AdNetworkParams): RewardedAdData {
            val dataConfig = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.YANDEX,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.getPlacementId(),
                EmptyInitListener()
            )
            return RewardedAdData(dataConfig)
        }
    }


    /**
     * The view and adContent are ignored; an adRef that is not a metadata extractor gives null.
     */
    override fun createAdData(view: Any?, adContent: String?): Any? {
        return (getParams().adRef as? AdMetaDataExtractor<*>)?.getData()
    }

    /**
     * No ad object is taken from the view; data comes from adRef in createAdData instead.
     */
    override fun extractAdObject(adView: Any?): Any? = null

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            val metaDataExtractor = getParams().adRef as? AdMetaDataExtractor<Any>
            // Without a metadata extractor on adRef, adUnit keeps its previous value.
            if (metaDataExtractor != null) {
                adUnit = YandexAdapter(
                    adView,
                    null,
                    AdFormat.BANNER,
                    mediatorExtraData,
                    metaDataExtractor,
                    getEventBus()
                )
            }
        }
    }

    override fun extractAdJson(adData: Any): JSONObject? {
        val data = adUnit?.extractor?.getData()
        // Non-JSON data, or a missing ad unit, yields null.
        return if (data is JSONObject) data else null
    }

    private fun fetchYandexBanner() {
        yandexBanner = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.YANDEX,
            AdFormat.BANNER
        ) as? BannerAdResponse
    }

    /**
     * The banner response is fetched again here after the superclass prepare step.
     */
    override fun onAdPrepare() {
        super.onAdPrepare()
        fetchYandexBanner()
    }
}
