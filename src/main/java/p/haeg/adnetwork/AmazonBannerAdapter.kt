/*
 * Amazon banner adapter: construction loads its Amazon banner config and then starts the placement
 * load through the base class. loadAd wraps any in-app bidding data in an AmazonBidAdapter, and
 * onAdLoaded pulls the MRAID WebView out of the loaded view and hands it to the ad verifier.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter2(adNetworkParams, RewardedAdData(createDataConfig(adNetworkParams)), false) {

    /**
     * The config must be loaded before loadAdWithPlacement, because loadAd and onAdLoaded both
     * read it.
     */
    init {
        loadConfig()
        loadAdWithPlacement(adRef(adNetworkParams), adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    /**
     * Set by loadConfig in init; any read before that throws.
     */
    lateinit var config: AmazonBannerAdapter4
    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adData becomes null when the params carry no in-app bidding data.
        adData = getParams().inAppBidding?.let {
            AmazonBidAdapter(it, config, mediatorExtraData, getEventBus())
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        with(config.genericConfig) {
            ReflectionHelper
                .extract(
                    ReflectionId.AMAZON_GAM_BANNER_MRAID_WEBVIEW,
                    WebView::class.java,
                    adNetworkView,
                    md,
                ) {
                    // A result that is not a WebView reaches the verifier as null.
                    adVerifier.onWebViewAttached(it as? WebView)
                }
        }
    }

    private fun loadConfig() {
        // A plain cast, so a config object of another type makes construction throw.
        config =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.AMAZON, AdFormat.BANNER)
                as AmazonBannerAdapter4
    }

    companion object {
        private fun adRef(adNetworkParams: AdNetworkParams) = adNetworkParams.adRef

        /**
         * Kept in the companion because it feeds the superclass constructor, before any instance
         * members can be used.
         */
        private fun createDataConfig(adNetworkParams: AdNetworkParams): FeaturesParams {
            val eventBus = adNetworkParams.eventBus
            val scope = adNetworkParams.scope
            val mediatorSdk = adNetworkParams.mediatorExtraData.adSdk
            val adUnit = adNetworkParams.mediatorExtraData.placementId
            val initListener = EmptyInitListener()

            return FeaturesParams(
                eventBus,
                scope,
                AdSdk.AMAZON,
                listOf(),
                AdFormat.BANNER,
                mediatorSdk,
                adUnit,
                initListener,
            )
        }
    }
}
