/*
 * Wraps a mediated Unity interstitial ad so its display can be tracked and its JSON data read. The
 * superclass gets ad data from the companion's createAdData, and init hands the ad reference to
 * handleAdObjectWithEnricher. handleAdObject wraps the ad in an InterstitialAdWrapper stored in
 * adUnit, and extractAdJson reads from that wrapper. When the ad activity appears, a
 * player-data-ready event is posted and a reflection extraction is started, using the md value
 * from the companion's config. That config is one value shared by every instance and is reloaded
 * on each onAdPrepare.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2
import org.json.JSONObject

/**
 * createAdData is a companion function evaluated in the superclass constructor arguments, so it
 * can only use adNetworkParams and no instance state.
 */
internal class JsonAdapter(adNetworkParams: AdNetworkParams) : MediatedAdNetwork(
    adNetworkParams, UnityAdapterFactory.createAdData(adNetworkParams), false
), UnityShowListener {


    init {
        // Runs after the superclass constructor has finished, with null passed as the third
        // argument.
        handleAdObjectWithEnricher(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null
        )
    }

    /**
     * Returns the ad object unchanged and ignores originalAdRef.
     */
    override fun createAdData(adObject: Any?, originalAdRef: String?): Any? = adObject

    override fun onAdActivityDisplayed(from: Activity?) {
        super.onAdActivityDisplayed(from)
        // The event is posted even when from is null, and before the extraction request, so bus
        // subscribers hear of the activity first.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, from)
        sendDisplayEvent(from)
    }

    /**
     * Null when adUnit or its extractor is missing, or when the data is not a JSONObject; the
     * adObject argument is not used.
     */
    override fun extractAdJson(adObject: Any): JSONObject? =
        adUnit?.extractor?.getData() as? JSONObject

    fun sendDisplayEvent(from: Any?) {
        // With no display source there is nothing to extract from, so no extraction request is
        // made.
        if (from == null) return

        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                coroutineScope = getParams().scope,
                reflectionId = ReflectionId.UNITY_INTERSTITIAL_JSON_WEBVIEW,
                jsWrapperFlow = verificationHelper,
                adNetworkClass = JsonAdapter::class.java,
                functionName = "onAdDisplayed",
                md = currentUnityConfig?.config?.jsonMD ?: 0,
                from = from
            )
        )
    }

    override fun onStart() {
        // The show is completed with the bid id before the superclass handles the block.
        // onFullscreenDurationExceeded does the same, so both paths close it.
        notifyShowComplete(getParams().mediatorExtraData.bidId)
        super.onStart()
    }

    override fun onFullscreenDurationExceeded(durationLimit: Long?): Unit {
        notifyShowComplete(getParams().mediatorExtraData.bidId)
        return super.onFullscreenDurationExceeded(durationLimit)
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        // Reloaded after the superclass prepares, which replaces the config shared by all
        // instances of this class.
        UnityAdapterFactory.loadUnityConfig()
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView != null && mediatorExtraData != null) {
            val config = getActivityClassNameList()
            // Safe cast: if the params' extractor is not a metadata extractor, adContent is null
            // rather than an exception being thrown.
            val adContent = getParams().adViewHolder as? AdMetaDataExtractor<Any>
            // The params' active flag is passed as the wrapper's hasListeners argument.
            val hasListeners = getParams().isActive
            val adTask = InterstitialAdWrapper(
                adView,
                config,
                mediatorExtraData,
                adContent,
                getEventBus(),
                hasListeners
            )
            // Only set when both the ad and its extra data are present; otherwise adUnit keeps its
            // previous value.
            adUnit = adTask
        }
    }

    override fun onAdShown(from: Any?) {
        // Shown events go through the superclass onAdDisplayed path.
        onAdDisplayed(from)
    }

    override fun extractAdObject(view: Any?): Any? = null

    companion object UnityAdapterFactory {
        fun getUnityConfig(): UnityInterstitialAdapter? = currentUnityConfig
        /**
         * Hard cast: throws if AdapterManager returns null or an object that is not a
         * UnityInterstitialAdapter for Unity interstitials.
         */
        fun loadUnityConfig() = setUnityConfig(
            AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.UNITY, AdFormat.INTERSTITIAL
            ) as UnityInterstitialAdapter
        )

        /**
         * Accepts null, which leaves sendDisplayEvent using md 0.
         */
        fun setUnityConfig(currentUnityConfig: UnityInterstitialAdapter?) {
            this.currentUnityConfig = currentUnityConfig
        }

        init {
            loadUnityConfig()
        }

        /**
         * The two activity class names let the features detect the Unity display activities; the
         * mediation SDK and ad unit id come from the mediator extra data.
         */
        fun createAdData(adNetworkParams: AdNetworkParams): RewardedAdData = RewardedAdData(
            FeaturesParams(
                coroutineScope = adNetworkParams.scope,
                eventBus = adNetworkParams.eventBus,
                adSdk = AdSdk.UNITY,
                displayActivityClassNameList = listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay",
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.adSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = createPlayerContract(adNetworkParams = adNetworkParams)
            )
        )

        /**
         * Builds a player state tracker for MRAID data with the UNCACHEABLE reflection id, owned
         * by the ad config.
         */
        fun createPlayerContract(adNetworkParams: AdNetworkParams): AdSessionHandler =
            UnityPlayerStateTracker(
                PlayerParams(
                    AdSdk.UNITY,
                    AdFormat.INTERSTITIAL,
                    AdDataType.MRAID,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    N_2.a(),
                    N_2.b(),
                    null,
                    PlayerConfigOwner.AD,
                    null
                )
            )

        private var currentUnityConfig: UnityInterstitialAdapter? = null
    }
}
