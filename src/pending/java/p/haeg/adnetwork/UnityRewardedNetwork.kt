package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import p.haeg.adnetwork.ReflectionId

/**
 * Rewarded verification for Unity ads, tracking the ad activity and its WebView.
 */
internal class UnityRewardedNetwork(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        createNetworkParams(adNetworkParams),
        false
    ), UnityShowListener {

    companion object {
        /**
         * Shared by all instances and loaded when the companion is first used.
         */
        private var unityConfig: UnityRewardedConfig? = null

        init {
            loadConfig()
        }

        private fun setConfig(config: UnityRewardedConfig?) {
            unityConfig = config
        }

        private fun loadConfig() {
            // A hard cast: throws if the config is missing or of another type.
            val config =
                AdapterManager.getDefaultInstance().getSdkConfig(AdSdk.UNITY, AdFormat.REWARDED) as UnityRewardedConfig
            setConfig(config)
        }

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): AdSessionHandler {
            return UnityPlayerStateTracker(
                PlayerParams(
                    sdk = AdSdk.UNITY,
                    format = AdFormat.REWARDED,
                    dataType = AdDataType.JSON,
                    scope = adNetworkParams.scope,
                    rootRef = ReflectionId.UNCACHEABLE,
                    startMethod = ReflectionId.unityStartMethod(),
                    stopMethod = ReflectionId.unityStopMethod(),
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }

        /**
         * The listed activity class names identify Unity's full-screen ad screens.
         */
        private fun createNetworkParams(adNetworkParams: AdNetworkParams): RewardedAdData {
            val params = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                sdk = AdSdk.UNITY,
                typeNames = listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                ),
                format = AdFormat.REWARDED,
                mediatorSdk = adNetworkParams.mediatorExtraData.getAdSdk(),
                placementId = adNetworkParams.mediatorExtraData.getPlacementId(),
                contextProvider = createPlayerParams(adNetworkParams)
            )
            return RewardedAdData(params)
        }
    }

    init {
        bindAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }


    override fun extractAdObject(adNetworkObject: Any?): Any? {
        return null
    }

    override fun extractAdJson(data: Any): JSONObject? {
        val adObjectData = adSessionHandler?.adObject?.getData()
        if (adObjectData is JSONObject) {
            return adObjectData
        } else {
            return null
        }
    }

    override fun createAdData(adObject: Any?, mediatorExtraData: String?): Any? {
        return adObject
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The player data event is posted before WebView extraction starts.
        eventBus.post(EventTrigger.ON_AD_PLAYER_DATA_READY, activity)

        trackDisplayed(activity)
    }

    /**
     * Does nothing for a null owner.
     */
    fun trackDisplayed(from: Any?) {
        if (from == null) {
            return
        }
        webViewExtractor.startExtraction(
            ReflectionCallConfig(
                scope = adNetworkParams.scope,
                rootRef = ReflectionId.UNITY_REWARDED_WEBVIEW,
                owner = from,
                version = unityConfig?.getDetails()?.getJsonMD() ?: 0,
                listener = listener,
                caller = UnityRewardedNetwork::class.java,
                methodName = "onAdDisplayed"
            )
        )
    }

    /**
     * Show completion is reported before the base start handling runs.
     */
    override fun onStart() {
        notifyShowComplete(adNetworkParams.mediatorExtraData.getPlacementId())
        super.onStart()
    }

    /**
     * A timeout also counts as show completion, so the completion notification is sent on both
     * paths.
     */
    override fun applyLimitTimeout(limitTimeout: Long?) {
        notifyShowComplete(adNetworkParams.mediatorExtraData.getPlacementId())
        super.applyLimitTimeout(limitTimeout)
    }

    /**
     * The shared config is reloaded after teardown so the next ad sees current settings.
     */
    override fun destroy() {
        super.destroy()
        loadConfig()
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The session is left unset unless both the view and mediator data are present and the
        // extractor is UnityAdData.
        if (adView != null && mediatorExtraData != null) {
            val unityAdData = metaDataProvider.metaDataExtractor as? UnityAdData
            if (unityAdData != null) {
                adSessionHandler = UnityAdWrapper(
                    adView,
                    features?.params?.adNetworkNames,
                    mediatorExtraData,
                    eventBus,
                    unityAdData,
                    adNetworkParams.isEnabled
                )
            }
        }
    }

    override fun attachAdView(view: Any?) {
        processAdView(view)
    }
}
