package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AmazonBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : MediatedAdNetwork(adNetworkParams, RewardedAdData(createDataConfig(adNetworkParams)), false) {

    /**
     * The config must be loaded before initAdNetwork, because applyBidding and onAdLoaded both
     * read it.
     */
    init {
        loadConfig()
        initAdNetwork(adRef(adNetworkParams), adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    /**
     * Set by loadConfig in init. The cast there throws if the stored object is not an
     * AmazonBannerConfig.
     */
    lateinit var config: AmazonBannerConfig
    override fun applyBidding(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without in-app bidding params, the bidding adapter is set to null.
        inAppBiddingAdapter = getNetworkParams().getInAppBidding()?.let {
            AmazonBidAdapter(it, config, mediatorExtraData, getEventBus())
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Looks for the MRAID WebView inside the loaded view and hands it to webViewHandler once
        // found.
        with(config.adDetails) {
            ReflectionHelper
                .callWithRef(
                    refObject = ReflectionId.AMAZON_GAM_BANNER_MRAID_WEBVIEW,
                    clazz = WebView::class.java,
                    objectOrContext = adNetworkView,
                    md = md,
                ) {
                    webViewHandler.onWebViewFound(it)
                }
        }
    }

    private fun loadConfig() {
        config =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.AMAZON, AdFormat.BANNER)
                as AmazonBannerConfig
    }

    companion object {
        private fun adRef(adNetworkParams: AdNetworkParams) = adNetworkParams.adRef

        /**
         * Uses an empty list and a no-op init listener; the mediator SDK and ad unit come from the
         * mediator data.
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
