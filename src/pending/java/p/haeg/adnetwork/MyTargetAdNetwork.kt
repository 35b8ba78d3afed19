package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * The adapter is built inside the constructor call, so it reads whatever SDK instance the
 * companion init stored.
 */
class MyTargetAdNetwork(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(adNetworkParams, createAdapter(adNetworkParams), false) {

    init {
        // If the ad ref or the extra data is null, handleAdObject returns early and adUnit is not
        // set.
        initAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(view: Any?): Any? {
        // Always null; the ad object comes from the ad ref passed in init, not from a view.
        return null
    }

    override fun createAdData(adObject: Any?, adConfig: String?): Any? {
        return adObject
    }

    override fun onAdActivityReady(activity: Activity?) {
        super.onAdActivityReady(activity)
        activity?.let {
            val extractor = adUnit.getExtractor()
            // Player data is posted only for video content from the MyTarget extractor.
            if (extractor is MyTargetMetaDataExtractor && extractor.getContentType() == CreativeType3.VIDEO) {
                eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
            }
        }
    }

    override fun handleAdObject(adObject: Any?, extraData: MediatorExtraData?) {
        if (adObject == null || extraData == null) return

        // The extractor cast throws if the adapter does not hold a MyTargetMetaDataExtractor.
        adUnit = MyTargetMediationAd(
            ad = adObject,
            allowedActivityClassList = getAdData()?.params?.displayActivityClassNameList,
            adFormat = AdFormat.INTERSTITIAL,
            extraData = extraData,
            extractor = adapter.getExtractor() as MyTargetMetaDataExtractor,
            eventBus = eventBus
        )
    }

    override fun onViewReady(view: Any?) {
        processAdView(view)
    }

    override fun extractAdJson(data: Any): JSONObject? {
        return adUnit?.getExtractor()?.getData() as? JSONObject
    }

    override fun reset() {
        super.reset()
        // Reads the interstitial config again so the stored instance follows what the manager
        // currently holds.
        initSdk()
    }

    companion object {

        /**
         * Shared by all instances; set on first companion access and again on each reset.
         */
        private var myTargetSdk: L_InterstitialConfig? = null

        init {
            initSdk()
        }

        fun getSdkInstance(): L_InterstitialConfig? = myTargetSdk

        fun setSdkInstance(sdkConfig: L_InterstitialConfig?) {
            myTargetSdk = sdkConfig
        }

        fun initSdk() {
            setSdkInstance(
                AdapterManager.getDefaultInstance()
                    .getAdObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? L_InterstitialConfig
            )
        }

        fun createAdapter(adNetworkParams: AdNetworkParams): RewardedAdData {
            val adDataConfig = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.MYTARGET,
                displayActivityClassNames = listOf("com.my.target.common.MyTargetActivity"),
                adFormat = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.adSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                adConfig = createAdConfig(adNetworkParams)
            )
            return RewardedAdData(adDataConfig)
        }

        fun createAdConfig(adNetworkParams: AdNetworkParams): PlayerAdapter2 {
            val sdkInstance = getSdkInstance()
            val adFormat = AdFormat.INTERSTITIAL
            val uiCoroutineScope = adNetworkParams.scope
            val jobExecutionDispatcher = N_2.a()
            val mainImmediateDispatcher = N_2.c()
            val fullScreenWebViewHandler = null

            // Ad data is treated as JSON and is never cached.
            val playerParams = PlayerParams(
                adSdk = AdSdk.MYTARGET,
                adFormat = adFormat,
                playerAdCastType = AdDataType.JSON,
                uiCoroutineScope = uiCoroutineScope,
                cacheableAdType = ReflectionId.UNCACHEABLE,
                jobExecutionDispatcher = jobExecutionDispatcher,
                mainImmediateDispatcher = mainImmediateDispatcher,
                fullScreenPlayerWebViewHandler = fullScreenWebViewHandler,
                playerConfigOwner = PlayerConfigOwner.AD
            )

            return PlayerAdapter2(
                sdkObject = sdkInstance,
                params = playerParams
            )
        }
    }
}
