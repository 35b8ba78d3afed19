/*
 * Amazon banner adapter. Its feature data is built with AdFormat.BANNER and the mediator's SDK and
 * placement id. During construction it first fetches the Amazon banner object from AdapterManager,
 * then starts loading with the mediator's ad reference.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter2(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.AMAZON,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyInitListener(),
        )
    ),
    false,
) {
    /**
     * Set only by loadAmazonBannerConfig; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: AmazonBannerAdapter4

    init {
        // Must come before any loadAd call, because loadAd passes config into the ad data.
        loadAmazonBannerConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Replaces adData on every call, built from the given extra data, the feature ad unit id,
        // the event bus, the scope and the cached config.
        adData = AmazonBannerAdapter3(
            mediatorExtraData, getFeatures()?.params?.adUnitId, getEventBus(), getParams().scope, config
        )
    }

    fun loadAmazonBannerConfig() {
        // The hard cast throws if AdapterManager returns null or an object of another type.
        config = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.AMAZON, AdFormat.BANNER) as AmazonBannerAdapter4
    }
}
