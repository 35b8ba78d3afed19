package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Verifies Mintegral banners and reads their data through a MintegralBannerAdapter2 built from the
 * shared Mintegral banner config.
 */
class MintegralBannerAdapter(
    adNetworkParams: AdNetworkParams
) : MediatedAdNetwork(adNetworkParams, createFeatures(adNetworkParams) ,true) {

    private lateinit var config: MintegralBannerConfig

    companion object {
        private fun createFeatures(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.MINTEGRAL,
                    adMethods = listOf(),
                    adFormat = AdFormat.BANNER,
                    mediatorAdSdk = adNetworkParams.mediatorExtraData.adSdk,
                    mediatorPlacementId = adNetworkParams.mediatorExtraData.placementId,
                    dataExtractor = EmptyInitListener(),
                )
            )
        }
    }

    /**
     * The config must be loaded before handleAdObject, because the new MintegralBannerAdapter2
     * reads it.
     */
    init {
        loadConfig()
        handleAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadConfig() {
        // The cast throws if the registry holds no MintegralBannerConfig for Mintegral banners.
        config = AdapterManager.getDefaultInstance().getAdObject(
            adSdk = AdSdk.MINTEGRAL,
            adFormat = AdFormat.BANNER
        ) as MintegralBannerConfig
    }

    override fun extractAdJson(obj: Any): JSONObject? {
        adUnit?.adType?.let { presenter?.setAdType(it) }
        return adUnit?.adViewHolder?.data as? JSONObject?
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
    }

    /**
     * Without adInfo no ad unit is built, and any failure while building one is logged, not
     * thrown.
     */
    override fun handleAdObject(adObject: Any?, adInfo: MediatorExtraData?) {
        if (adInfo == null) return
        runCatchingLogged {
            adUnit = MintegralBannerAdapter2(adObject, adInfo, config)
        }
    }

    /**
     * requireAdUnit is called here, so this must only run after handleAdObject has set the ad
     * unit.
     */
    override fun createAdData(adObject: Any?, mediationUnitId: String?): Any? {
        return requireAdUnit().adViewHolder?.data
    }

    override fun extractAdObject(data: Any?): Void? = null

}
