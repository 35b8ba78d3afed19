package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * GAM banners whose markup is not JSON (web banners): GamAdWrapper reads the ad, and the banner's
 * WebView, found in the ad view with the GAM banner config's web view depth, goes to the session
 * controller.
 */
internal class GamBannerAdNetworkLegacy(adNetworkParams: AdNetworkParams) : BaseAdAdapter2(
    adNetworkParams,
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
    ),
    false
) {

    /**
     * Null when the GAM banner entry is missing or is not a GamBannerConfig.
     */
    private var gamBannerConfig: GamBannerConfig? = null

    init {
        // The config comes first: the wrapper built by loadAd keeps it.
        loadBannerConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun loadAd(adObject: Any?, adInfo2: MediatorExtraData?) {
        // Without mediator info, no wrapper is built and adData is left as it was.
        if (adInfo2 == null) return
        // Build errors are logged, not thrown. They include a holder that is not an
        // AdMetaDataExtractor.
        try {
            adData = GamAdWrapper(
                adObject,
                adInfo2,
                gamBannerConfig,
                getParams().adViewHolder as AdMetaDataExtractor<Any>,
                getParams().isBlocked
            )
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no config or no web view config the lookup is skipped; a WebView that is found goes
        // to the verifier.
        gamBannerConfig?.wvConfig?.let {
            ReflectionHelper.extract(
                ReflectionId.GAM_BANNER_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.getActualMd(getParams().mediatorExtraData.adSdk, AdFormat.BANNER)
            )?.let { webView -> adVerifier.onWebViewAttached(webView) }
        }
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        // Re-read on each prepare. A wrapper built earlier keeps the reference to the config it
        // was given.
        loadBannerConfig()
    }

    private fun loadBannerConfig() {
        gamBannerConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.BANNER) as? GamBannerConfig
    }
}
