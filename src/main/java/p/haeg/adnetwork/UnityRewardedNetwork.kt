/*
 * Tracks a Unity rewarded ad shown under a mediator. A UnityRewardedAdapter config, shared by the
 * whole class, is loaded from AdapterManager when the companion initializes and is reloaded on
 * every destroy; its tag config supplies the metadata for WebView extraction. The constructor
 * builds RewardedAdData that lists the Unity display activities and a player state tracker, then
 * hands the ad reference to the enricher. When the ad activity is displayed, an event is posted
 * and the impression tracker pulls the WebView from that activity by reflection and feeds it to
 * the verification helper.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import p.haeg.adnetwork.ReflectionId

internal class UnityRewardedNetwork(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        createNetworkParams(adNetworkParams),
        false
    ), UnityShowListener {

    companion object {
        /**
         * Shared by every instance, so a reload in any instance's destroy replaces it for all of
         * them.
         */
        private var unityConfig: UnityRewardedAdapter? = null

        init {
            loadConfig()
        }

        private fun setConfig(config: UnityRewardedAdapter?) {
            unityConfig = config
        }

        private fun loadConfig() {
            // The result must be a non-null UnityRewardedAdapter, because this unchecked cast
            // throws otherwise.
            val config =
                AdapterManager.getDefaultInstance().getAdObject(AdSdk.UNITY, AdFormat.REWARDED) as UnityRewardedAdapter
            setConfig(config)
        }

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): AdSessionHandler {
            // Uses config owner AD and reflection id UNCACHEABLE; the tracker is passed to
            // FeaturesParams as playerMuter.
            return UnityPlayerStateTracker(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.REWARDED,
                    AdDataType.JSON,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    N_2.a(),
                    N_2.b(),
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )
        }

        private fun createNetworkParams(adNetworkParams: AdNetworkParams): RewardedAdData {
            val params = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.UNITY,
                displayActivityClassNameList = listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                ),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.getAdSdk(),
                adUnitId = adNetworkParams.mediatorExtraData.getPlacementId(),
                playerMuter = createPlayerParams(adNetworkParams)
            )
            return RewardedAdData(params)
        }
    }

    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }


    override fun extractAdObject(adNetworkObject: Any?): Any? {
        return null
    }

    override fun extractAdJson(data: Any): JSONObject? {
        // A missing adUnit or extractor yields null here instead of throwing.
        val adObjectData = adUnit?.extractor?.getData()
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
        // Posted before extraction starts, so listeners get the activity before the tracker reads
        // it.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)

        trackDisplayed(activity)
    }

    fun trackDisplayed(from: Any?) {
        // A null activity skips extraction entirely.
        if (from == null) {
            return
        }
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                coroutineScope = getParams().scope,
                reflectionId = ReflectionId.UNITY_REWARDED_WEBVIEW,
                from = from,
                md = unityConfig?.tagConfig?.jsonMD ?: 0,
                jsWrapperFlow = verificationHelper,
                adNetworkClass = UnityRewardedNetwork::class.java,
                functionName = "onAdDisplayed"
            )
        )
    }

    override fun onStart() {
        // Reports show completion for this placement before the base start logic runs; the same
        // notice goes out when the fullscreen time limit is exceeded.
        notifyShowComplete(getParams().mediatorExtraData.getPlacementId())
        super.onStart()
    }

    override fun onFullscreenDurationExceeded(limitTimeout: Long?): Unit {
        notifyShowComplete(getParams().mediatorExtraData.getPlacementId())
        return super.onFullscreenDurationExceeded(limitTimeout)
    }

    override fun destroy() {
        super.destroy()
        // Reloads the shared config after teardown, so later instances read the current adapter
        // config.
        loadConfig()
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The session is left unset unless both the view and mediator data are present and the
        // extractor is the bid data (AdData2).
        if (adView != null && mediatorExtraData != null) {
            val unityAdData = getParams().adViewHolder as? AdData2
            if (unityAdData != null) {
                // Takes the activity class list from the base class and the isActive value as it
                // stands when the ad is built.
                adUnit = UnityRewardedAd(
                    adView,
                    getActivityClassNameList(),
                    mediatorExtraData,
                    getEventBus(),
                    unityAdData,
                    getParams().isActive
                )
            }
        }
    }

    override fun onAdShown(view: Any?) {
        // Routes UnityShowListener show callbacks into onAdDisplayed.
        onAdDisplayed(view)
    }
}
