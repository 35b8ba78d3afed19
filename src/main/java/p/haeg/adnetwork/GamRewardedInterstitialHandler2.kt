/*
 * Tracks a GAM rewarded interstitial ad. The init block first loads the GAM rewarded interstitial
 * config and then loads the ad, which wraps it in a GamRewardedAd holding that config. When the ad
 * activity appears, an ExoPlayerDataPoller is built from the config's poller settings and given
 * the activity. When the ad loads, its WebView is extracted and passed to the verifier. destroy
 * stops the poller before the base class cleans up. createRewardedAdData supplies the base class
 * with the expected ad activity class and an AdRequestWrapper that mutes the ad's audio track.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class GamRewardedInterstitialHandler2(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(adNetworkParams, adNetworkParams.createRewardedAdData(), false) {

    /**
     * Set by loadConfig. loadAd, onAdActivityDisplayed and onAdLoaded read it.
     */
    private var rewardedConfig: GamRewardedInterstitialConfig? = null
    private var activityTracker: ExoPlayerDataPoller? = null

    init {
        // Must come before loadAdWithPlacement, because loadAd reads rewardedConfig.
        loadConfig()
        loadAdWithPlacement(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            NativeAdType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    /**
     * The GamRewardedAd takes whatever rewardedConfig holds at this moment.
     */
    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adData = GamRewardedAd(
            adView,
            getFeatures()?.params?.displayActivityClassNameList,
            mediatorExtraData,
            rewardedConfig,
            AdFormat.REWARDED_INTERSTITIAL,
            ReflectionId.GAM_REWARDED_INTERSTITIAL_AD,
            getEventBus()
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        // Exceptions from super and from tracker setup are logged, so this never throws.
        try {
            super.onAdActivityDisplayed(activity)
            // Without a config, no activity poller is created.
            rewardedConfig?.apply {
                activityTracker = ExoPlayerDataPoller(
                    this.exoplayerDynamicPoller,
                    this.adpcDynamicPoller,
                    getParams().scope,
                    getParams().eventBus
                ).apply {
                    onActivityAvailable(activity)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    /**
     * The config is reloaded before adData is stopped.
     */
    override fun onAdDisplayed() {
        loadConfig()
        adData.onStop()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The WebView descriptor is looked up for the REWARDED format using the mediator SDK. If
        // there is no config, the descriptor is null.
        ReflectionHelper.extract(
            ReflectionId.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            rewardedConfig?.wvConfig?.getActualMd(adData.mediatorSdk, AdFormat.REWARDED)
        )?.let {
            adVerifier.onWebViewAttached(it)
        }
    }

    fun loadConfig() {
        // The cast is non-nullable, so a missing or differently typed config object throws here.
        rewardedConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedInterstitialConfig
    }

    override fun destroy() {
        // The poller is stopped before super.destroy, so it stops polling while the base class
        // tears down.
        activityTracker?.stopPolling()
        activityTracker = null

        super.destroy()
    }
}

/**
 * Building the AdRequestWrapper runs its init block, so the muter registers itself as soon as this
 * data is created.
 */
internal fun AdNetworkParams.createRewardedAdData(): RewardedAdData {
    return RewardedAdData(
        FeaturesParams(
            eventBus = eventBus,
            coroutineScope = scope,
            adSdk = AdSdk.GAM,
            displayActivityClassNameList =
                listOf(
                    "com.google.android.gms.ads.AdActivity",
                ),
            presentationAdFormat = AdFormat.REWARDED_INTERSTITIAL,
            mediationSdk = mediatorExtraData.adSdk,
            adUnitId = mediatorExtraData.placementId,
            playerMuter = AdRequestWrapper(
                playerParams = PlayerParams(
                    adSdk = AdSdk.GAM,
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    coroutineScope = scope,
                    reflectionId = ReflectionId.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    sharedPrefKeyForStats = ReflectionId.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    )
}
