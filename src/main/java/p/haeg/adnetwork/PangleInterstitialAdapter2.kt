/*
 * Adapts Pangle interstitial ads for inspection. A feature context built from Pangle's activity
 * class names and a media-player tracker goes to the superclass, and a PangleBannerAdapter4 built
 * from an InterstitialConfig4 fetched from AdapterManager becomes the ad unit. When the ad
 * activity appears, it is posted on the event bus as player data and its WebView goes to the
 * verification helper; URLs pulled from the ad view with the config's JSON key feed blocked sets
 * to the same helper. The config is loaded in init and again on every onAdPrepare.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class PangleInterstitialAdapter2(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        buildAdContext(adNetworkParams),
        false
    ) {

    /**
     * While null, handleAdObject sets adUnit to null and createAdData passes a null key to URL
     * extraction.
     */
    private var pangleConfig: InterstitialConfig4? = null

    init {
        loadInterstitialConfig()
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Missing extra data returns early and leaves adUnit untouched, while a missing config
        // sets adUnit to null.
        val params = mediatorExtraData ?: return
        adUnit = pangleConfig?.let { config ->
            PangleBannerAdapter4(
                params,
                NativeAdType.INTERSTITIAL_AD_JSON,
                AdFormat.INTERSTITIAL,
                PangleAdDataProvider(
                    config,
                    ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA,
                    ReflectionId.PANGLE_JSON_INTERSTITIAL_ALTERNATIVE_DATA,
                    AdFormat.INTERSTITIAL
                ),
                getActivityClassNameList(),
                getEventBus()
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
        }
        // Runs even for a null activity, passing along whatever findActivityWebView returns for
        // it.
        verificationHelper.onWebViewAttached(WebUtils.findActivityWebView(activity))
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        // Re-reading before each preparation keeps the config in step with what AdapterManager
        // holds at that time.
        loadInterstitialConfig()
    }

    private fun loadInterstitialConfig() {
        // A null or non-InterstitialConfig4 result makes the as cast throw ClassCastException.
        pangleConfig = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.PANGLE, AdFormat.INTERSTITIAL) as InterstitialConfig4
    }

    override fun extractAdJson(data: Any): JSONObject? {
        // Before the JSON is read, the presenter's ad callback is pointed at the unit's format
        // type; the result is null if the extractor's data is not a JSONObject.
        adUnit?.adFormatType?.let {
            presenter?.setAdCallback(it)
        }
        return adUnit?.extractor?.getData() as? JSONObject
    }

    override fun createAdData(view: Any?, adContent: String?): Any? {
        // Blocked URL sets come back through onBlockedSet; the view itself is returned unchanged
        // as the ad data.
        UrlExtractor.extract(view, pangleConfig?.urls?.jsonMD, ::onBlockedSet)
        return view
    }

    private fun onBlockedSet(blockedSet: Set<String>?) {
        // Only non-null sets reach onAdValidate.
        blockedSet ?: return
        verificationHelper.onAdValidate(blockedSet)
    }

    override fun onAdShown(view: Any?) {
        onAdDisplayed(view)
    }

    override fun extractAdObject(view: Any?): Any? {
        return view
    }

    companion object {
        /**
         * Lives in the companion because it is evaluated in the superclass constructor call,
         * before any instance exists.
         */
        private fun buildAdContext(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PANGLE,
                    getActivityClassNames(),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createMediaPlayerConfig(
                        adNetworkParams
                    )
                )
            )
        }

        /**
         * Pangle activity classes passed to FeaturesParams as this ad's activity class names.
         */
        private fun getActivityClassNames(): List<String> {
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
            // Playback tracking for JSON ad data on the adapter's scope, using Default and Main
            // dispatchers and owned by the ad.
            val playerParams = PlayerParams(
                AdSdk.PANGLE,
                AdFormat.INTERSTITIAL,
                AdDataType.JSON,
                adNetworkParams.scope,
                ReflectionId.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                Dispatchers.Default,
                Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
            return MediaPlayerPlaybackTracker(playerParams)
        }
    }
}
