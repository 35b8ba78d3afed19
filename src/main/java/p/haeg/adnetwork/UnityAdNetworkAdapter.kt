/*
 * Connects a Unity ad to the blocking pipeline, presenting it as an interstitial. The companion
 * builds rewarded ad data with a Unity player-state tracker that has no poller config and an
 * uncacheable reflection id. Once the ad is shown, the displayed activity goes to the impression
 * tracker for extraction. The show is completed with the mediator bid id both when the ad starts
 * and when the duration limit fires.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class UnityAdNetworkAdapter(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, createAdAdapter(adNetworkParams), false), UnityShowListener {

    companion object {
        private fun createAdAdapter(adNetworkParams: AdNetworkParams): RewardedAdData {
            val eventBus = adNetworkParams.eventBus
            val playerConfigProvider = createPlayerConfig(adNetworkParams)
            val featureParams = FeaturesParams(
                eventBus = eventBus,
                adNetworkParams.scope,
                adSdk = AdSdk.UNITY,
                displayActivityClassNameList = listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                ),
                presentationAdFormat = AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                playerMuter = playerConfigProvider
            )
            return RewardedAdData(featureParams)
        }

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): AdSessionHandler {
            // Unity gets no poller, unlike the BidMachine adapter, which reads one from the cached
            // config.
            val powerPollerConfig: PollerConfig? = null

            val playerParams = PlayerParams(
                AdSdk.UNITY,
                AdFormat.INTERSTITIAL,
                AdDataType.VAST,
                adNetworkParams.scope,
                ReflectionId.UNCACHEABLE,
                N_2.a(),
                N_2.c(),
                null,
                PlayerConfigOwner.AD,
                powerPollerConfig
            )

            return UnityPlayerStateTracker(playerParams)
        }
    }


    init {
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onDurationExceeded(limitTimeout: Long?): Unit {
        // Routed through startTimeout so the show is completed before the base timeout handling
        // runs.
        return startTimeout(limitTimeout)
    }

    fun setMediatorId(bidId: String?) {
        // Completes the Unity show for this id (UnityShowListener's default).
        notifyShowComplete(bidId)
    }

    override fun onAdShown(view: Any?) {
        onAdDisplayed(view)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
        // Extraction starts only after the lifecycle event is posted.
        notifyDisplayed(activity)
    }

    fun notifyDisplayed(from: Any?) {
        // A null activity starts no extraction.
        from?.let {
            // md falls back to 0 when there is no Unity config or no vastMD.
            getImpressionTracker().startExtraction(
                ReflectionCallConfig(
                    coroutineScope = getParams().scope,
                    reflectionId = ReflectionId.UNCACHEABLE,
                    from = it,
                    md = JsonAdapter.getUnityConfig()?.config?.vastMD ?: 0,
                    jsWrapperFlow = adBlockManager,
                    adNetworkClass = UnityAdNetworkAdapter::class.java,
                    functionName = "onAdDisplayed"
                )
            )
        }
    }


    override fun onStart() {
        // The bid id is passed before super.onStart, so the show completion happens first.
        setMediatorId(getParams().mediatorExtraData.bidId)
        super.onStart()
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both a view and mediator data, adapter stays unset.
        if (adView == null || mediatorExtraData == null) {
            return
        }
        // The wrapper is built even when adViewHolder isn't a AdMetaDataExtractor; it then gets a
        // null extractor.
        adapter = InterstitialAdWrapper(
            adView,
            getActivityClassNameList(),
            mediatorExtraData,
            getParams().adViewHolder as? AdMetaDataExtractor<Any>,
            getEventBus(),
            getParams().isActive
        )
    }

    private fun startTimeout(limitTimeout: Long?): Unit {
        setMediatorId(getParams().mediatorExtraData.bidId)
        // A null limit is forwarded unchanged to the superclass.
        return super.onDurationExceeded(limitTimeout)
    }
}
