package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Builds its ad data with an empty list and the mediator's SDK and placement taken from the
 * mediation extras.
 */
class PrebidBannerHandler(adNetworkParams: AdNetworkParams) : MediatedAdNetwork(
    adNetworkParams,
    RewardedAdData(FeaturesParams(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.PREBID, emptyList(), AdFormat.BANNER, adNetworkParams.mediatorExtraData.adSdk, adNetworkParams.mediatorExtraData.placementId, EmptyInitListener())),
    false
) {

    private var bannerConfig: PrebidAdNetworkBannerConfig? = null

    override fun bindAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adData = AdLoadTask(
            PrebidInAppBidding(adView),
            null,
            adTracker.metaDataExtractor as PrebidMetaDataExtractor,
            mediatorExtraData,
            null,
            eventBus
        )
    }

    /**
     * Release re-reads the banner config rather than clearing state.
     */
    override fun release() {
        loadBannerConfig()
    }

    init {
        // The config is loaded before attaching so onAdLoaded can find the generic config.
        loadBannerConfig()
        attachAdView(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, AdViewOptions())
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no generic config the WebView lookup is skipped and no WebView reaches the session
        // controller.
        bannerConfig?.genericConfig?.let {
            ReflectionHelper.invokeWithCallback(
                ReflectionId.PREBID_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.md
            ) { view ->
                adSessionController.onWebViewAttached(view)
            }

        }
    }


    private fun loadBannerConfig() {
        // A config of another type throws ClassCastException; a null result makes this cast throw
        // too.
        bannerConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.PREBID, AdFormat.BANNER) as PrebidAdNetworkBannerConfig
    }

}
