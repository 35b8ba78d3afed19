package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class GamRewardedInterstitialHandler2(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(adNetworkParams, adNetworkParams.createRewardedAdData(), false) {

    private var rewardedConfig: GAMRewardedInterstitialConfig? = null
    private var activityTracker: ExoPlayerDataPoller? = null

    init {
        // Must come before loadAd, because createAdView reads rewardedConfig.
        loadConfig()
        loadAd(
            adView = adNetworkParams.adRef,
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            nativeAdType = NativeAdType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    override fun createAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The allowed activities come from the feature params built by createRewardedAdData.
        adData = GamRewardedAd(
            adView = adView,
            allowedActivities = rewardedAdData?.params?.displayActivityClassNameList,
            adInfo = mediatorExtraData,
            customConfig = rewardedConfig,
            format = AdFormat.REWARDED_INTERSTITIAL,
            reflectionId = ReflectionId.GAM_REWARDED_INTERSTITIAL_AD,
            eventBus = eventBus
        )
    }

    override fun showAd(activity: Activity?) {
        // Exceptions from super.showAd and from tracker setup are logged, so showAd never throws.
        try {
            super.showAd(activity)
            // A tracker is created only when a config was loaded.
            rewardedConfig?.apply {
                activityTracker = ExoPlayerDataPoller(
                    summaryConfig = this.summaryConfig,
                    viewPollerConfig = this.viewPollerConfig,
                    scope = adNetworkParams.scope,
                    eventBus = adNetworkParams.eventBus
                ).apply {
                    onActivityAvailable(activity)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    override fun onAdDisplayed() {
        // Reloads the config at display time.
        loadConfig()
        adData.onAdClosed()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The callback runs only when a WebView is found. The method descriptor is null if there
        // is no config.
        ReflectionHelper.extract(
            reflectionId = ReflectionId.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            resultClass = WebView::class.java,
            instance = adNetworkView,
            methodDescriptor = rewardedConfig?.wvConfig?.getActualMd(adData.adSdkType, AdFormat.REWARDED)
        ) {
            adVerifier.onWebViewFound(it)
        }
    }

    fun loadConfig() {
        // The cast throws if the stored object is null or of another type.
        rewardedConfig = adapterManager.getAdObject(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GAMRewardedInterstitialConfig
    }

    override fun destroy() {
        // Polling stops before the base teardown.
        activityTracker?.stopPolling()
        activityTracker = null

        super.destroy()
    }
}

/**
 * Ads count as shown only in the Google AdActivity. The audio tracker uses the GAM rewarded
 * interstitial reflection id as its stats key.
 */
internal fun AdNetworkParams.createRewardedAdData(): RewardedAdData {
    return RewardedAdData(
        FeaturesParams(
            eventBus = eventBus,
            scope = scope,
            adSdk = AdSdk.GAM,
            allowedActivities =
                listOf(
                    "com.google.android.gms.ads.AdActivity",
                ),
            format = AdFormat.REWARDED_INTERSTITIAL,
            mediateSdk = mediatorExtraData.adSdk,
            mediatePlacementId = mediatorExtraData.placementId,
            eventTracker = AdRequestWrapper(
                playerParams = PlayerParams(
                    adSdk = AdSdk.GAM,
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    scope = scope,
                    reflectionId = ReflectionId.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    sharedPrefKeyForStats = ReflectionId.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    )
}
