package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

/**
 * Interstitial blocking for OpenWrap DFP ads. Its ad data comes from the Factory, because the
 * superclass needs it before this instance exists.
 */
internal class VastAdNetwork(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, Factory.createAdData(adNetworkParams), false) {

    init {
        initAd(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
        // adInfo() is skipped when no loaded ad is present, so null is passed instead.
        verificationSession.setAdInfo(adNetworkParams.loadedAd?.adInfo())
    }

    companion object Factory {

        fun createAdData(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                sdkFactory = AdSdk.OPEN_WRAP_DFP,
                classes = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                format = AdFormat.INTERSTITIAL,
                adSdk = adNetworkParams.mediatorExtraData.adSdk,
                appId = adNetworkParams.mediatorExtraData.placementId,
                playerData = createPlayerUper(adNetworkParams)
            )
        )

        private fun createPlayerUper(adNetworkParams: AdNetworkParams) =
            PubmaticVideoAdapter(
                PlayerParams(
                    mediatorSdk = AdSdk.OPEN_WRAP_DFP,
                    format = AdFormat.INTERSTITIAL,
                    vast = AdDataType.VAST,
                    scope = adNetworkParams.scope,
                    reflectionId = ReflectionId.UNCACHEABLE,
                    pollerDispatcher = N_2.a(),
                    callbackDispatcher = N_2.c(),
                    mediatorVastGetter = null,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null) return
        mediatorExtraData ?: return
        // The current adapter's loaded ad must be an AdMetaDataExtractor. It is reused as the extractor, and
        // then the adapter is replaced.
        val metaDataExtractor = adapter.loadedAd as? AdMetaDataExtractor<*> ?: return
        val activityNameList = features?.params?.displayActivityClassNameList
        adapter = OpenWrapDfpAdWrapper(
            mediatedObject = adView,
            activityNameList = activityNameList,
            format = AdFormat.INTERSTITIAL,
            mdExtractor = metaDataExtractor,
            mediatorExtraData = mediatorExtraData,
            eventBus = eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // This posts after the superclass handler, so listeners get the activity only once display
        // is processed.
        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)

    }

    override fun onAdShown(adView: Any?) {
        onAdDisplayed(adView)
    }

}
