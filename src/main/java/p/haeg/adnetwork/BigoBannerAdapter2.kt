/*
 * Wraps a Bigo Ads banner for the ad verification engine. The banner config is fetched from
 * AdapterManager at construction and again on each display. loadAd builds a BigoAdWrapper from it,
 * and onAdLoaded pulls the banner's WebView by reflection for the verifier.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BigoBannerAdapter2 constructor(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(
    adNetworkParams,
    createAdRequest(adNetworkParams),
    false
) {

    private var bigoConfig: BannerMediatorConfig? = null

    /**
     * Does nothing unless the view, the extra data and a config are all present.
     */
    override fun loadAd(adNetworkView: Any?, mediatorExtraData: MediatorExtraData?) {
        adNetworkView ?: return
        mediatorExtraData ?: return
        val config = bigoConfig ?: return

        adData = BigoAdWrapper(
            ad = adNetworkView,
            classNameList = null,
            adFormat = AdFormat.BANNER,
            mediatorExtraData = mediatorExtraData,
            extractor = BigoAdDataHolder(
                adFormat = AdFormat.BANNER,
                config = config,
                dataRefId = BigoRefIdParams(vastRefId = ReflectionId.UNCACHEABLE, mraidRefId = ReflectionId.BIGO_BANNER_DATA)
            ),
            eventBus = getEventBus()
        )
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The search depth comes from the config and is 0 when no config is loaded.
        ReflectionHelper.extract(ReflectionId.BIGO_BANNER_WV, WebView::class.java, adNetworkView, bigoConfig?.wv?.md ?: 0) {
            adVerifier.onWebViewAttached(it as? WebView)
        }
    }

    private fun loadConfig() {
        val networkObject = AdapterManager.getDefaultInstance().getAdObject(AdSdk.BIGO_ADS, AdFormat.BANNER)
        // The cast throws if the object is null or of another type.
        bigoConfig = networkObject as BannerMediatorConfig
    }

    /**
     * This block sits below the bigoConfig initializer, so its assignment is not reset to null.
     * The config is loaded before loadAdWithPlacement, so loadAd finds it.
     */
    init {
        loadConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    companion object Factory {
        /**
         * Lives in the companion because it feeds the superclass constructor, which runs before
         * any instance state exists.
         */
        private fun createAdRequest(adNetworkParams: AdNetworkParams): RewardedAdData {
            return adNetworkParams.run {
                RewardedAdData(
                    FeaturesParams(
                        eventBus,
                        scope,
                        AdSdk.BIGO_ADS,
                        emptyList(),
                        AdFormat.BANNER,
                        mediatorExtraData.adSdk,
                        mediatorExtraData.placementId,
                        EmptyInitListener()
                    )
                )
            }
        }
    }
}
