/*
 * Builds the GAM rewarded adapter at construction: it fetches the rewarded config, then loads a
 * GamRewardedAd over the ad reference as the HTML rewarded type. On load, the WebView found with
 * the config's web view settings goes to the verifier. When the ad activity shows, an
 * ExoPlayerDataPoller starts on it with the config's player settings, and destroy stops it. The
 * config is fetched again on each display, replacing the one read at construction.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * GAM rewarded ads shown in the Google AdActivity: the wrapper reads the ad's JSON with the GAM
 * rewarded config, the web view is looked up on load and the player polled once the activity shows.
 */
internal class GamRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(adNetworkParams, adNetworkParams.createGamRewardedAdData(), false) {

    /**
     * Null when AdapterManager holds no GamRewardedConfig for GAM rewarded; then no poller starts
     * and the web view lookup gets a null config.
     */
    private var rewardedConfig: GamRewardedConfig? = null
    /**
     * The poller made on the latest activity display; destroy stops it and clears it.
     */
    private var activityTracker: ExoPlayerDataPoller? = null

    init {
        // Must come before loadAdWithPlacement, because loadAd reads rewardedConfig.
        loadConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, NativeAdType.REWARDED_AD_HTML, null)
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Display activities come from the features built by createGamRewardedAdData, so only the
        // Google AdActivity counts; with no features, null is passed.
        adData = GamRewardedAd(
            adView,
            getFeatures()?.params?.displayActivityClassNameList,
            mediatorExtraData,
            rewardedConfig,
            AdFormat.REWARDED,
            ReflectionId.GAM_REWARDED_JSON,
            getEventBus()
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        try {
            // An exception from the base or the poller is logged here instead of reaching the
            // caller.
            super.onAdActivityDisplayed(activity)
            rewardedConfig?.apply {
                // With no config no poller is made; a new poller is handed the activity, which may
                // be null, at once.
                activityTracker = ExoPlayerDataPoller(epdpcConfig, adpcConfig, getParams().scope, getParams().eventBus)
                    .apply { onActivityAvailable(activity) }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun onAdDisplayed() {
        // The base's onAdDisplayed is not called: this refreshes the config, then has adData watch
        // for the foreground activity.
        loadConfig()
        adData.observeForegroundActivity()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A found WebView goes to the verifier; when none is found, the verifier is left
        // untouched.
        ReflectionHelper.extract(
            ReflectionId.GAM_REWARDED_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            rewardedConfig?.wvConfig?.getActualMd(adData.mediatorSdk, AdFormat.REWARDED)
        )?.let {
            adVerifier.onWebViewAttached(it)
        }
    }

    fun loadConfig() {
        rewardedConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.GAM, AdFormat.REWARDED) as? GamRewardedConfig
    }

    override fun destroy() {
        // The poller is stopped and dropped before the base tears down.
        activityTracker?.stopPolling()
        activityTracker = null
        super.destroy()
    }
}

/** Ads count as shown only in the Google AdActivity. */
internal fun AdNetworkParams.createGamRewardedAdData(): RewardedAdData = RewardedAdData(
    FeaturesParams(
        eventBus = eventBus,
        coroutineScope = scope,
        adSdk = AdSdk.GAM,
        displayActivityClassNameList = listOf("com.google.android.gms.ads.AdActivity"),
        presentationAdFormat = AdFormat.REWARDED,
        mediationSdk = mediatorExtraData.adSdk,
        adUnitId = mediatorExtraData.placementId,
        playerMuter = AdRequestWrapper(
            PlayerParams(
                adSdk = AdSdk.GAM,
                adFormat = AdFormat.REWARDED,
                coroutineScope = scope,
                reflectionId = ReflectionId.GAM_REWARDED_AUDIO_TRACK,
                sharedPrefKeyForStats = ReflectionId.GAM_REWARDED_AUDIO_TRACK.toString()
            )
        )
    )
)
