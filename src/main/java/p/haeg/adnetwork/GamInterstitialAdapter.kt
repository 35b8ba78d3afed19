package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * GAM interstitials shown in the Google AdActivity: the wrapper reads the ad's JSON with the GAM
 * interstitial config, and the web view found on load goes to the session controller.
 */
internal class GamInterstitialAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.GAM,
            listOf("com.google.android.gms.ads.AdActivity"),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyInitListener()
        )
    ),
    false
) {

    /**
     * Null when the GAM interstitial entry is missing or is not a GamInterstitialConfig.
     */
    private var interstitialConfig: GamInterstitialConfig? = null

    init {
        // Must come before loadAdWithPlacement, because loadAd reads the config.
        loadConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun loadAd(adObject: Any?, adInfo2: MediatorExtraData?) {
        // The wrapper gets the config object as it stands now; a later loadConfig replaces only
        // this field.
        adData = GamRewardedAd(
            adObject,
            getActivityClassNameList(),
            adInfo2,
            interstitialConfig,
            AdFormat.INTERSTITIAL,
            ReflectionId.GAM_INTERSTITIAL_JSON,
            getEventBus()
        )
    }

    override fun onAdDisplayed() {
        // The config is re-read at display time before the foreground activity is watched;
        // super.onAdDisplayed is not called.
        loadConfig()
        adData.observeForegroundActivity()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A missing config or web view config passes a null depth to the extraction.
        ReflectionHelper.extract(
            ReflectionId.GAM_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            interstitialConfig?.wvConfig?.getActualMd(adData.mediatorSdk, AdFormat.INTERSTITIAL)
        )?.let { adVerifier.onWebViewAttached(it) }
    }

    private fun loadConfig() {
        interstitialConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.INTERSTITIAL) as? GamInterstitialConfig
    }
}
