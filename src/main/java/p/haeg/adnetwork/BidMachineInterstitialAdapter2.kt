/*
 * Watches BidMachine interstitials shown through VAST activities. The companion builds the player
 * data for the blocking base: feature parameters with the two VastActivity class names, and a
 * media-player playback tracker. That tracker gets a poller when the BidMachine interstitial
 * config provides one. The ad is sent to the blocking check during construction, and processAd
 * wraps the ad with the mediator data and the holder's extractor. When the ad activity appears,
 * the event bus is told that player data is ready.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

class BidMachineInterstitialAdapter2(
    adNetworkParams: AdNetworkParams,
) : AbstractBlockingAd(
    adNetworkParams,
    createVastPlayer(adNetworkParams),
    false
) {

    init {
        // Runs in the init block, so the base constructor and its VAST player are built before the
        // ad is first processed.
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If the holder is not an AdMetaDataExtractor, nothing is wrapped and adapter keeps its
        // earlier value.
        val extractor = (getAdNetworkParams().adViewHolder as? AdMetaDataExtractor<Any>) ?: return
        // The wrapper is made only when both the ad view and the mediator data are non-null.
        adView?.let {
            mediatorExtraData?.let {
                this.adapter = MediatedAdWrapper(
                    adView, getFeatures()?.params?.displayActivityClassNameList, AdFormat.INTERSTITIAL,
                    mediatorExtraData, extractor, getEventBus()
                )
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Posted after the base handling has run, with the same activity it received.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onAdShown(view: Any?) {
        // A shown ad takes the same path as a displayed ad.
        onAdDisplayed(view)
    }

    companion object {
        fun createVastPlayer(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.BID_MACHINE,
                listOf(
                    "com.explorestack.iab.vast.activity.VastActivity",
                    "io.bidmachine.iab.vast.activity.VastActivity"
                ),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.getPlacementId(),
                createPlayerParams(adNetworkParams)
            )
        )

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): MediaPlayerPlaybackTracker {

            val adObject =
                AdapterManager.getDefaultInstance().getAdObject(
                    AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL
                ) as? AdNetworkConfig8


            // If the stored config is not an AdNetworkConfig8 or has no playerPoller, this is null
            // and the tracker gets no poller.
            val playerPollerConfig = adObject?.playerPoller?.let {
                // The config's timeoutMS becomes maxDurationMS; the stats key and the description
                // are fixed strings.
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
            return MediaPlayerPlaybackTracker(
                PlayerParams(
                    AdSdk.BID_MACHINE,
                    AdFormat.INTERSTITIAL,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.BID_MACHINE_INTERSTITIAL_MEDIA_PLAYER,
                    N_2.b(),
                    N_2.c(),
                    null,
                    PlayerConfigOwner.AD,
                    playerPollerConfig
                )
            )
        }
    }
}
