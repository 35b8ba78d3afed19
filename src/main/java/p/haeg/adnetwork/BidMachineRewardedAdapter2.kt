/*
 * Wires a BidMachine rewarded ad into the blocking pipeline. Before the superclass exists, the
 * companion builds the ad data: a player tracker set up from the cached BidMachine rewarded
 * config, and feature parameters naming the two VAST activity classes to watch. Construction then
 * calls processBlock with the ad reference. Later lifecycle callbacks forward shown views and
 * displayed activities to the base class and the event bus.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class BidMachineRewardedAdapter2(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, createAdAdapter(adNetworkParams), false) {

    companion object {
        /**
         * Runs inside the superclass constructor call, so it can use only adNetworkParams, not
         * instance state.
         */
        private fun createAdAdapter(adNetworkParams: AdNetworkParams): RewardedAdData {
            val eventBus = adNetworkParams.eventBus
            val playerConfigProvider = createPlayerConfig(adNetworkParams)
            val featureParams = FeaturesParams(
                eventBus,
                adNetworkParams.scope,
                AdSdk.BID_MACHINE,
                listOf(
                    "com.explorestack.iab.vast.activity.VastActivity",
                    "io.bidmachine.iab.vast.activity.VastActivity"
                ),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                playerConfigProvider
            )
            return RewardedAdData(featureParams)
        }

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): MediaPlayerPlaybackTracker {
            val adConfig = AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.BID_MACHINE,
                AdFormat.REWARDED
            ) as? AdNetworkConfig8
            // If no AdNetworkConfig8 is cached or it has no playerPoller, powerPollerConfig stays
            // null and the tracker gets no poller config; the poller's timeoutMS is passed on as
            // maxDurationMS.
            val powerPollerConfig = adConfig?.playerPoller?.let {
                PollerConfig(
                    initialDelayMS = it.initialDelayMS,
                    maxDurationMS = it.timeoutMS,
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
                ReflectionId.BID_MACHINE_REWARDED_MEDIA_PLAYER,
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
        // Runs after the superclass constructor has received the ad data built in the companion.
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdShown(view: Any?) {
        onAdDisplayed(view)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Posted after the base handling, so subscribers get the activity only once the base class
        // has processed the display.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A wrapper is created only when the loaded ad is a AdMetaDataExtractor. Otherwise
        // adapter stays unset, unlike Unity, which passes a null extractor.
        if (adView != null && mediatorExtraData != null) {
            (getAdNetworkParams().adViewHolder as? AdMetaDataExtractor<Any>)?.let {
                // Replaces any earlier adapter; the activity list comes from the features built in
                // createAdAdapter, or is null when getFeatures() returns null.
                adapter = MediatedAdWrapper(
                    adView,
                    getFeatures()?.params?.displayActivityClassNameList,
                    AdFormat.REWARDED,
                    mediatorExtraData,
                    it,
                    getEventBus()
                )
            }
        }
    }
}
