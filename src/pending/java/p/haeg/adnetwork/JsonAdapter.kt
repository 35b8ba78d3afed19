package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2
import org.json.JSONObject

internal class JsonAdapter(adNetworkParams: AdNetworkParams) : MediatedAdNetwork(
    adNetworkParams, UnityAdapterFactory.createAdData(adNetworkParams), false
), UnityShowListener {


    init {
        processAdObject(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null
        )
    }

    override fun createAdData(adObject: Any?, originalAdRef: String?): Any? = adObject

    override fun onAdActivityDisplayed(from: Activity?) {
        super.onAdActivityDisplayed(from)
        adSession.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, from)
        sendDisplayEvent(from)
    }

    override fun extractAdJson(adObject: Any): JSONObject? =
        adUnit?.getMediatorInfo()?.data as? JSONObject

    fun sendDisplayEvent(from: Any?) {
        // With no display source, no event is posted.
        if (from == null) return

        eventBus.post(
            EventRequest(
                scope = adNetworkParams.scope,
                dataRef = ReflectionId.UNITY_INTERSTITIAL_JSON_WEBVIEW,
                sink = verificationHelper,
                owner = JsonAdapter::class.java,
                method = "onAdDisplayed",
                sdkDelayed = currentUnityConfig?.tagConfig?.jsonMD ?: 0,
                data = from
            )
        )
    }

    override fun onAdPresented() {
        // The show is completed with the bid id before the superclass handles presentation.
        // onDurationExceeded does the same, so both paths close it.
        onShowComplete(adNetworkParams.mediatorExtraData.bidId)
        super.onAdPresented()
    }

    override fun onDurationExceeded(durationLimit: Long?) {
        onShowComplete(adNetworkParams.mediatorExtraData.bidId)
        super.onDurationExceeded(durationLimit)
    }

    override fun reload() {
        super.reload()
        // The config lives in the companion, so a reload on one instance replaces it for every
        // instance.
        UnityAdapterFactory.loadUnityConfig()
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either argument is null, adUnit keeps its previous value.
        if (adView != null && mediatorExtraData != null) {
            val config = getAdData()?.params?.displayActivityClassNameList
            // Safe cast: if the mediator info is not an extractor, adContent is null rather than
            // an exception being thrown.
            val adContent = adUnit?.getMediatorInfo() as? AdMetaDataExtractor<Any>
            val hasListeners = adNetworkParams.isActive
            val adTask = InterstitialAdWrapper(
                adObject = adView,
                displayActivityClassNames = config,
                mediatorInfo = mediatorExtraData,
                adContent = adContent,
                adSession = adSession,
                hasListeners = hasListeners
            )
            adUnit = adTask
        }
    }

    override fun onAdShown(from: Any?) {
        onAdDisplayed(from)
    }

    override fun resolveAdView(view: Any?): Any? = null

    companion object UnityAdapterFactory {
        fun getUnityConfig(): UnityInterstitialConfig? = currentUnityConfig
        fun loadUnityConfig() = setUnityConfig(
            AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.UNITY, AdFormat.INTERSTITIAL
            ) as UnityInterstitialConfig
        )

        fun setUnityConfig(currentUnityConfig: UnityInterstitialConfig?) {
            this.currentUnityConfig = currentUnityConfig
        }

        init {
            loadUnityConfig()
        }

        fun createAdData(adNetworkParams: AdNetworkParams): RewardedAdData = RewardedAdData(
            FeaturesParams(
                coroutineScope = adNetworkParams.scope,
                eventBus = adNetworkParams.eventBus,
                adSdk = AdSdk.UNITY,
                displayActivityClassNames = listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay",
                ),
                adFormat = AdFormat.INTERSTITIAL,
                mediationType = adNetworkParams.mediatorExtraData.adSdk,
                uniqueAdIdentifier = adNetworkParams.mediatorExtraData.placementId,
                playerParams = createPlayerContract(adNetworkParams = adNetworkParams)
            )
        )

        fun createPlayerContract(adNetworkParams: AdNetworkParams): PlayerContract =
            UnityPlayerStateTracker(
                PlayerParams(
                    adSdk = AdSdk.UNITY,
                    format = AdFormat.INTERSTITIAL,
                    type = AdDataType.MRAID,
                    scope = adNetworkParams.scope,
                    ref = ReflectionId.UNCACHEABLE,
                    N_2.a(),
                    N_2.b(),
                    null,
                    owner = PlayerConfigOwner.AD,
                    null
                )
            )

        private var currentUnityConfig: UnityInterstitialConfig? = null
    }
}
