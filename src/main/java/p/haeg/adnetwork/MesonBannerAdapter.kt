package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Meson banner adapter, the one AdNetworkRouter builds for a Meson banner: the config is the Meson
 * banner section (MesonBannerAdapter2); once the load is reported, the banner's WebView is found
 * within the config's web view depth and handed to the verifier; MesonBannerAd wraps the banner.
 */
class MesonBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.MESON,
            listOf(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyInitListener()
        )
    ),
    false
) {

    private var bannerConfig: MesonBannerAdapter2? = null

    init {
        // The config is loaded before loadAd, which hands it to the banner wrapper.
        loadConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun loadAd(adObject: Any?, adInfo2: MediatorExtraData?) {
        // adData is left unchanged when adInfo2 is null.
        adData = MesonBannerAd(adObject, adInfo2 ?: return, bannerConfig)
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // The config is reloaded after display so a later load gets the current section. The
        // existing wrapper keeps the config it was built with.
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no web view section, no WebView is looked up and the verifier is not told.
        val webViewConfig = bannerConfig?.webViewConfig ?: return
        ReflectionHelper.extract(
            ReflectionId.UNCACHEABLE, WebView::class.java, adNetworkView,
            webViewConfig.getActualMd(adData.mediatorSdk, AdFormat.BANNER)
        ) { adVerifier.onWebViewAttached(it as WebView) }
    }

    private fun loadConfig() {
        // A missing or differently typed object leaves bannerConfig null.
        bannerConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.MESON, AdFormat.BANNER) as? MesonBannerAdapter2
    }
}
