package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * Pangle interstitial monitor. The config must be loaded before attachAdObject, because
 * handleAdObject reads it.
 */
internal class PangleInterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        buildAdContext(adNetworkParams),
        false
    ) {

    private var pangleConfig: InterstitialConfig? = null

    init {
        loadInterstitialConfig()
        attachAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        val params = mediatorExtraData ?: return
        // Without a config, adAdapter becomes null and the later JSON and URL extraction return
        // nothing.
        adAdapter = pangleConfig?.let { config ->
            PangleBannerAdapter(
                creativeResolver = ConfigModelProvider(
                    config,
                    ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA,
                    ReflectionId.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,
                    AdFormat.INTERSTITIAL
                ),
                activityNamesList = rewardedAdData?.adData?.activityNames,
                controller = params,
                eventBus = eventBus,
                adFormat = AdFormat.INTERSTITIAL,
                adFormatType = NativeAdType.INTERSTITIAL_AD_JSON
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
        }
        // The web view lookup gets the activity even when it is null.
        adMonitor.attachWebView(AdNetworkUtils.findActivityWebView(activity))
    }

    override fun onRefresh() {
        super.onRefresh()
        // Reloads the config on refresh so that later ad objects use the current settings.
        loadInterstitialConfig()
    }

    private fun loadInterstitialConfig() {
        // This is a hard cast: a null or wrongly typed config throws here, including from init.
        pangleConfig = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as InterstitialConfig
    }

    override fun extractAdJson(data: Any): JSONObject? {
        adAdapter?.getAdFormatType()?.let {
            adViewController?.setAdType(it)
        }
        return adAdapter?.getMediatorInfo()?.data as? JSONObject
    }

    override fun extractAdData(view: Any?, adContent: String?): Any? {
        // Blocked URLs are reported asynchronously through onBlockedSet; the view is returned
        // unchanged.
        UrlExtractor.extract(view, pangleConfig?.urls?.jsonMD, ::onBlockedSet)
        return view
    }

    private fun onBlockedSet(blockedSet: Set<String>?) {
        // A null set means nothing was matched, so nothing is reported.
        blockedSet ?: return
        adMonitor.reportBlockedAd(blockedSet)
    }

    override fun onAdShown(view: Any?) {
        handleAdView(view)
    }

    override fun extractAdObject(view: Any?): Any? {
        return view
    }

    companion object {
        private fun buildAdContext(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.PANGLE,
                    activityNames = getActivityClassNames(),
                    adFormat = AdFormat.INTERSTITIAL,
                    mediatorSdk = adNetworkParams.mediatorExtraData.adSdk,
                    placementId = adNetworkParams.mediatorExtraData.placementId,
                    playerParams = createMediaPlayerConfig(
                        adNetworkParams
                    )
                )
            )
        }

        private fun getActivityClassNames(): List<String> {
            // Only activities with these names are treated as Pangle ad screens.
            return listOf(
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
                "com.bytedance.sdk.openadsdk.activity.TTInterstitialActivity",
                "com.bytedance.sdk.openadsdk.activity.TTInterstitialExpressActivity",
                "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity"
            )
        }

        private fun createMediaPlayerConfig(adNetworkParams: AdNetworkParams): MediaPlayerPlaybackTracker {
            val playerParams = PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.INTERSTITIAL,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                mediatorPlayerRef = ReflectionId.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                backgroundDispatcher = Dispatchers.Default,
                mainDispatcher = Dispatchers.Main,
                container = null,
                configOwner = PlayerConfigOwner.AD
            )
            return MediaPlayerPlaybackTracker(playerParams)
        }
    }
}
