/*
 * Adapts myTarget interstitials shown through a mediator. The companion builds the event adapter,
 * a player adapter over the cached myTarget SDK object, before the superclass constructor runs;
 * the init block then passes the ad reference and mediator data on. The cached SDK object is set
 * when the class is first initialized and refreshed on every ad prepare. After an activity is
 * shown, video creatives announce that player data is ready, and the ad JSON comes from the ad
 * unit's metadata extractor.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class MyTargetAdNetwork(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(adNetworkParams, createAdapter(adNetworkParams), false) {

    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(view: Any?): Any? {
        return null
    }

    override fun createAdData(adObject: Any?, adConfig: String?): Any? {
        return adObject
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            val extractor = adUnit.extractor
            // Only a video creative from a myTarget metadata extractor posts the player-data
            // event, carrying the displayed activity.
            if (extractor is MyTargetMetaDataExtractor && extractor.platform == CreativeType3.VIDEO) {
                getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
            }
        }
    }

    override fun handleAdObject(adObject: Any?, extraData: MediatorExtraData?) {
        // Without both the ad object and the mediator data no ad unit is built, and any earlier
        // adUnit stays as it was.
        if (adObject == null || extraData == null) return

        // Expects the params' ad view holder to be a MyTargetMetaDataExtractor; any other holder
        // makes this cast throw.
        adUnit = MyTargetMediationAd(
            adObject,
            getActivityClassNameList(),
            AdFormat.INTERSTITIAL,
            extraData,
            getParams().adViewHolder as MyTargetMetaDataExtractor,
            getEventBus()
        )
    }

    override fun onAdShown(view: Any?) {
        onAdDisplayed(view)
    }

    override fun extractAdJson(data: Any): JSONObject? {
        // The data argument is not read. The result is null when there is no ad unit or extractor,
        // or when the extractor data is not a JSONObject.
        return adUnit?.extractor?.getData() as? JSONObject
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        initSdk()
    }

    companion object {

        private var myTargetSdk: InterstitialConfig6? = null

        /**
         * Runs when the class is initialized, so the instance is cached before the constructor's
         * createAdapter call reaches createAdConfig.
         */
        init {
            initSdk()
        }

        internal fun getSdkInstance(): InterstitialConfig6? = myTargetSdk

        internal fun setSdkInstance(sdkConfig: InterstitialConfig6?) {
            myTargetSdk = sdkConfig
        }

        fun initSdk() {
            setSdkInstance(
                AdapterManager.getDefaultInstance()
                    .getAdObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? InterstitialConfig6
            )
        }

        fun createAdapter(adNetworkParams: AdNetworkParams): RewardedAdData {
            val adDataConfig = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.MYTARGET,
                listOf("com.my.target.common.MyTargetActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createAdConfig(adNetworkParams)
            )
            return RewardedAdData(adDataConfig)
        }

        internal fun createAdConfig(adNetworkParams: AdNetworkParams): ExoPlayerAdapter2 {
            val sdkInstance = getSdkInstance()
            val adFormat = AdFormat.INTERSTITIAL
            val uiCoroutineScope = adNetworkParams.scope
            val jobExecutionDispatcher = N_2.a()
            val mainImmediateDispatcher = N_2.c()
            val fullScreenWebViewHandler = null

            val playerParams = PlayerParams(
                AdSdk.MYTARGET,
                adFormat,
                AdDataType.JSON,
                uiCoroutineScope,
                ReflectionId.UNCACHEABLE,
                jobExecutionDispatcher,
                mainImmediateDispatcher,
                fullScreenWebViewHandler,
                PlayerConfigOwner.AD
            )

            return ExoPlayerAdapter2(
                sdkInstance,
                playerParams
            )
        }
    }
}
