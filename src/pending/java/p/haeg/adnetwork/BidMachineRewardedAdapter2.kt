package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class BidMachineRewardedAdapter2(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, createAdAdapter(adNetworkParams), false) {

    companion object {
        private fun createAdAdapter(adNetworkParams: AdNetworkParams): RewardedAdData {
            val eventBus = adNetworkParams.eventBus
            val playerConfigProvider = createPlayerConfig(adNetworkParams)
            val featureParams = FeaturesParams(
                eventBus = eventBus,
                adNetworkParams.scope,
                adSdk = AdSdk.BID_MACHINE,
                displayActivityClassNames = listOf(
                    "com.explorestack.iab.vast.activity.VastActivity",
                    "io.bidmachine.iab.vast.activity.VastActivity"
                ),
                adFormat = AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                playerConfigProvider = playerConfigProvider
            )
            return RewardedAdData(featureParams)
        }

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): MediaPlayerPlaybackTracker {
            // The poller is configured only when the BidMachine rewarded config has player poller
            // details. Otherwise it is null and no polling is set up.
            val adConfig = AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.BID_MACHINE,
                AdFormat.REWARDED
            ) as? AdNetworkConfig8
            val powerPollerConfig = adConfig?.playerPollerDetails?.let {
                PollerConfig(
                    initialDelayMs = it.initialDelayMS,
                    maxDurationMs = it.timeoutMS,
                    delayMultiplier = it.delayMultiplier,
                    coroutineScope = adNetworkParams.scope,
                    callbackDispatcher = N_2.c(),
                    sharedPrefKeyForStats = "javaClassBm_Shared_Pref_key",
                    description = "javaClass"
                )
            }
            val playerParams = PlayerParams(
                AdSdk.BID_MACHINE,
                AdFormat.REWARDED,
                AdDataType.VAST,
                adNetworkParams.scope,
                ReflectionCacheKey.BID_MACHINE_REWARDED_MEDIA_PLAYER,
                N_2.a(),
                N_2.c(),
                null,
                PlayerConfigOwner.AD,
                powerPollerConfig
            )

            return MediaPlayerPlaybackTracker(playerParams)
        }
    }


    init {
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdShown(view: Any?) {
        onAdViewDisplayed(view)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A wrapper is created only when the loaded ad is a AdMetaDataExtractor. Otherwise
        // adapter stays unset, unlike Unity, which passes a null extractor.
        if (adView != null && mediatorExtraData != null) {
            (adNetworkParams.loadedAd as? AdMetaDataExtractor)?.let {
                adapter = MediatedAdWrapper(
                    adView,
                    features?.params?.displayActivityClassNameList,
                    AdFormat.REWARDED,
                    mediatorExtraData,
                    it,
                    eventBus
                )
            }
        }
    }
}
