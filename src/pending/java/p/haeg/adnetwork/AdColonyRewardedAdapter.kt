package p.haeg.adnetwork

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Rewarded AdColony adapter: its features watch the AdColony interstitial activity, and it looks
 * for the ad's WebView once the ad is shown.
 */
class AdColonyRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : MediatedAdNetwork(adNetworkParams, createFeatures(adNetworkParams), false) {

    private lateinit var rewardedConfig: AdColonyRewardedConfig

    companion object{

        fun createFeatures(adNetworkParams: AdNetworkParams): RewardedAdData {
            val params = FeaturesParams(
                eventBus = adNetworkParams.getEventBus(),
                scope = adNetworkParams.getScope(),
                adNetwork = AdSdk.ADCOLONY,
                activityClassNameList = listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                adFormat = AdFormat.REWARDED,
                mediatorSdk = adNetworkParams.mediatorExtraData.getAdSdk(),
                adUnitId = adNetworkParams.mediatorExtraData.getPlacementId()
            )
            return RewardedAdData(params)
        }

    }

    init {
        // The config must be loaded before initAdapter, because createAdapter passes
        // rewardedConfig to the extractor and reading the lateinit field earlier would throw.
        loadConfig()
        initAdapter(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    private fun loadConfig() {
        // The cast throws if the registered object for AdColony rewarded is not a AdColonyRewardedConfig.
        rewardedConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.ADCOLONY, AdFormat.REWARDED
        ) as AdColonyRewardedConfig
    }

    override fun createAdapter(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adData = AdObjectHolder(
            adView,
            getFeatures()?.params?.displayActivityClassNameList,
            mediatorExtraData,
            AdColonyRewardedExtractor(ReflectionId.ADCOLONY_REWARDED_DATA, rewardedConfig),
            getEventBus()
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Verification is deferred: on load the ad is reported as not verified with the reason
        // that it is validated on display.
        getParams().getEventsBridge()?.onAdNotVerified(getParams().mediatorExtraData.adObject, AdFormat.REWARDED, AdSdk.ADCOLONY, getParams().mediatorExtraData.getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().getExtraData())
    }

    override fun onAdDisplayed() {
        adData.release3()
    }

    override fun onAdShown(adNetworkView: Any?) {
        super.onAdShown(adNetworkView)
        // Without an AdColonyInterstitial found in the shown view, no polling starts and no
        // missing-WebView report is made.
        val view = ReflectionHelper.extract(AdColonyInterstitial::class.java, adNetworkView, rewardedConfig.getObjConfig().getMd())
        val start = System.currentTimeMillis()
        view?.let {
            // Polls for the WebView inside the interstitial, starting at the configured initial
            // delay and growing it by the multiplier until the timeout passes.
            DynamicPoller.start(
                config = PollerConfig(
                    initialDelayMs = rewardedConfig.getDynamicPollerConfig().getInitialDelayMS(),
                    timeOut = rewardedConfig.getDynamicPollerConfig().getTimeoutMS(),
                    delayMultiplier = rewardedConfig.getDynamicPollerConfig().getDelayMultiplier(),
                    scope = getParams().getScope(),
                    clazz = AdColonyRewardedAdapter::class.java.simpleName,
                    method = "Adcolony Webview"
                ),
                poll = {
                    ReflectionHelper.extract(ReflectionId.ADCOLONY_REWARDED_WEBVIEW, WebView::class.java, view, rewardedConfig.getWebViewConfig().getMd())
                },
                onResult = { webView: WebView? ->
                    adVerifier.onWebViewAttached(webView)
                    // No WebView was found in time: report it
                    if (webView == null) {
                        // The elapsed value is start minus now, so it is zero or negative; for
                        // example, a 3000 ms wait gives -3000.
                        getImpressionTracker().logWebViewMissing(view, rewardedConfig.getWebViewConfig().getMd().toInt(), AdColonyRewardedAdapter::class.java, "onAdDisplayed", start - System.currentTimeMillis())
                    }
                }
            )
        }
    }
}
