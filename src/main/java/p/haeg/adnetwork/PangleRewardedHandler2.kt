/*
 * Tracks Pangle rewarded ads that arrive through a mediator. It builds a player-tracking config at
 * construction and an adapter around the ad's JSON metadata. The companion supplies the Pangle
 * activity class names and the media-player parameters that go into the RewardedAdData passed to
 * the base class. pangleConfig, fetched from AdapterManager in init and again in onAdPrepare, is
 * the shared state: handleAdObject builds adUnit only when it is set, and createAdData reads its
 * URLs. When the ad activity is displayed, the activity is posted for player data and its WebView
 * is handed to verificationHelper.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

class PangleRewardedHandler2(
    adNetworkParams: AdNetworkParams
) : MediatedAdNetwork(adNetworkParams, createPlayerConfig(adNetworkParams), false) {

    /**
     * Once loadConfig has run this is non-null, because the cast to the non-null type throws when
     * getAdObject returns null or another type.
     */
    private var pangleConfig: RewardedConfig4? = null

    companion object {
        /**
         * These names are passed to FeaturesParams as part of the player config.
         */
        fun getActivityClassNames(): List<String> {
            return listOf(
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTAdActivity",
                "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity"
            )
        }

        /**
         * Player tracking reads rewarded JSON data using the PANGLE_JSON_REWARDED_MEDIA_PLAYER
         * reflection id, with Default and Main as its two dispatchers.
         */
        fun createMediaPlayerParams(adNetworkParams: AdNetworkParams): MediaPlayerPlaybackTracker {
            val playerParams = PlayerParams(
                AdSdk.PANGLE,
                AdFormat.REWARDED,
                AdDataType.JSON,
                adNetworkParams.scope,
                ReflectionId.PANGLE_JSON_REWARDED_MEDIA_PLAYER,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
            return MediaPlayerPlaybackTracker(playerParams)
        }

        /**
         * Runs as a super-constructor argument before the instance exists, so it can only use
         * adNetworkParams and companion members.
         */
        private fun createPlayerConfig(
            adNetworkParams: AdNetworkParams
        ): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PANGLE,
                    getActivityClassNames(),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createMediaPlayerParams(adNetworkParams)
                )
            )
        }
    }

    init {
        // The config must be loaded before handleAdObjectWithEnricher, because handleAdObject leaves adDataSource
        // null when pangleConfig is null.
        loadConfig()
        handleAdObjectWithEnricher(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * A null activity skips the player-data event but is still passed to findActivityWebView.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
        }
        verificationHelper.onWebViewAttached(WebUtils.findActivityWebView(activity))
    }

    /**
     * Fetches pangleConfig again after the base preparation, so later createAdData calls read the
     * config that AdapterManager holds at that point.
     */
    override fun onAdPrepare() {
        super.onAdPrepare()
        loadConfig()
    }

    private fun loadConfig() {
        pangleConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.PANGLE,
            AdFormat.REWARDED
        ) as RewardedConfig4
    }

    /**
     * Ignores data and returns the adapter extractor's data. It returns null when there is no
     * adapter, no extractor, or the data is not a JSONObject.
     */
    override fun extractAdJson(data: Any): JSONObject? {
        return adUnit?.extractor?.getData() as? JSONObject
    }

    /**
     * Returns ad unchanged. URLs found using the config's jsonMD value go to verificationHelper
     * through the callback, which skips null results.
     */
    override fun createAdData(ad: Any?, adContent: String?): Any? {
        UrlExtractor.extract(ad, pangleConfig?.urls?.jsonMD) { urls ->
            if (urls != null) {
                verificationHelper.onAdValidate(urls)
            }
        }
        return ad
    }

    override fun extractAdObject(ad: Any?): Any? = ad

    override fun onAdShown(ad: Any?) {
        onAdDisplayed(ad)
    }

    /**
     * A null extra returns without changing adUnit, while a null pangleConfig sets adUnit to null.
     */
    override fun handleAdObject(
        ad: Any?,
        extra: MediatorExtraData?,
    ) {
        extra ?: return
        adUnit = pangleConfig?.let { config ->
            PangleBannerAdapter4(
                mediatorExtraData = extra,
                nativeFormatClass = NativeAdType.REWARDED_AD_JSON,
                adFormat = AdFormat.REWARDED,
                metaDataExtractor = PangleAdDataProvider(
                    config,
                    ReflectionId.PANGLE_JSON_REWARDED_DATA,
                    ReflectionId.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA,
                    AdFormat.REWARDED
                ),
                classNameList = getActivityClassNameList(),
                eventBus = getEventBus()
            )
        }
    }
}
