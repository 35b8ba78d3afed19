/*
 * Adapts AdColony rewarded ads to the base adapter. Construction builds the feature data (display
 * activity, placement, mediator SDK), loads the registered AdColony rewarded config, then starts
 * loading for the placement. loadAd wraps the ad in an AdObjectHolder whose extractor reads that
 * config. Verification waits until display: onAdLoaded only reports the ad as not verified.
 * onAdShown pulls the AdColonyInterstitial out by reflection and polls for its WebView, then hands
 * the result to adVerifier.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class AdColonyRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(adNetworkParams, createFeatures(adNetworkParams), false) {

    private lateinit var rewardedConfig: AdColonyRewardedConfig

    companion object{

        /**
         * Lives in the companion because it is evaluated as a superclass constructor argument,
         * before any instance member can be used.
         */
        fun createFeatures(adNetworkParams: AdNetworkParams): RewardedAdData {
            val params = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.ADCOLONY,
                displayActivityClassNameList = listOf("com.adcolony.sdk.AdColonyInterstitialActivity"),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.getAdSdk(),
                adUnitId = adNetworkParams.mediatorExtraData.getPlacementId()
            )
            return RewardedAdData(params)
        }

    }

    init {
        // The config must be loaded before loadAdWithPlacement, because loadAd passes
        // rewardedConfig to the extractor and reading the lateinit field earlier would throw.
        loadConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    private fun loadConfig() {
        // The cast throws if the registered object for AdColony rewarded is not a AdColonyRewardedConfig.
        rewardedConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.ADCOLONY, AdFormat.REWARDED
        ) as AdColonyRewardedConfig
    }

    /**
     * Each call replaces adData. The extractor takes rewardedConfig, so loadConfig must already
     * have run.
     */
    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData) {
        adData = AdObjectHolder(
            adView,
            getActivityClassNameList(),
            mediatorExtraData,
            AdColonyRewardedExtractor(ReflectionId.ADCOLONY_REWARDED_DATA, rewardedConfig),
            getEventBus()
        )
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Sends AD_VALIDATED_ON_DISPLAY, keyed by the mediator's ad object and placement id.
        // Nothing is sent when eventsBridge is null.
        getParams().eventsBridge?.onAdNotVerified(getParams().mediatorExtraData.adObject, AdFormat.REWARDED, AdSdk.ADCOLONY, getParams().mediatorExtraData.getPlacementId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getParams().publisherEventsBridge)
    }

    override fun onAdDisplayed() {
        // Depends on adData having been set by loadAd; an uninitialized adData would fail here.
        adData.observeForegroundActivity()
    }

    override fun onAdShown(adNetworkView: Any?) {
        super.onAdShown(adNetworkView)
        // Uses the method descriptor md from objConfig. A null result skips polling entirely, so
        // no missing-WebView log is written in that case.
        val view = ReflectionHelper.extract(AdColonyInterstitial::class.java, adNetworkView, rewardedConfig.objConfig.md)
        // Taken before polling starts, so the logged elapsed time covers the whole poll.
        val start = System.currentTimeMillis()
        view?.let {
            // Delay, timeout and multiplier all come from the config. Stats are kept under the
            // adapter's simple class name.
            DynamicPoller.create(
                PollerConfig(
                    initialDelayMS = rewardedConfig.dynamicPollerConfig.initialDelayMS,
                    maxDurationMS = rewardedConfig.dynamicPollerConfig.timeoutMS,
                    delayMultiplier = rewardedConfig.dynamicPollerConfig.delayMultiplier,
                    coroutineScope = getParams().scope,
                    sharedPrefKeyForStats = AdColonyRewardedAdapter::class.java.simpleName,
                    description = "Adcolony Webview"
                ),
                {
                    // The poll step: it returns the WebView found under the WebView config's md,
                    // or null.
                    ReflectionHelper.extract(ReflectionId.ADCOLONY_REWARDED_WEBVIEW, WebView::class.java, view, rewardedConfig.webViewConfig.md)
                },
                { webView: WebView? ->
                    adVerifier.onWebViewAttached(webView)
                    // No WebView was found in time: report it
                    if (webView == null) {
                        // Logs the milliseconds since start, e.g. start 1000 and now 3500 give
                        // 2500.
                        getImpressionTracker().logWebViewMissing(view, rewardedConfig.webViewConfig.md, AdColonyRewardedAdapter::class.java, "onAdDisplayed", System.currentTimeMillis() - start)
                    }
                }
            )
        }
    }
}
