package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

class MolocoInterstitialAdapter3(adNetworkParams: AdNetworkParams): AbstractBlockingAd(
    adNetworkParams = adNetworkParams,
    features = createAdInfo(adNetworkParams),
    false
) {

    var molocoAd : MolocoInterstitialAdapter? = null

    /**
     * Loads the Moloco adapter object before processBlock runs, so it is already set when the ad
     * is processed.
     */
    init {
        loadMolocoAd()
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onDetach() {
        super.onDetach()
        // Fetches the Moloco adapter object again after detach, so molocoAd holds what
        // AdapterManager returns now rather than the object from construction.
        loadMolocoAd()
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Returns DO_NOT_WAIT, so this adapter never asks the caller to hold off until
        // verification finishes.
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun loadMolocoAd() {
        // Null when AdapterManager has no Moloco interstitial object or returns some other type.
        molocoAd = AdapterManager.getDefaultInstance().getAdObject(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? MolocoInterstitialAdapter
    }

    /**
     * Returns without setting adapter if either the ad reference or the mediator data is null.
     */
    override fun processAd(adRef: Any?, mediatorExtraData: MediatorExtraData?) {
        val ref = adRef ?: return
        val data = mediatorExtraData ?: return

        // Failures while building the wrapper are caught and logged, leaving adapter unchanged.
        JsonUtils2.runCatchingLogged {
            // Without an extractor of the expected type there is nothing to wrap, so the block
            // exits early.
            val adUnitHolder = ruleSet.adViewHolder as? AdMetaDataExtractor<*> ?: return@runCatchingLogged

            adapter = MolocoAdWrapper(
                adActivityRef = ref,
                blackListedActivities = features?.params?.displayActivityClassNameList,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorData = data,
                extractor = adUnitHolder,
                eventBus = eventBus
            )
        }
    }

    override fun onAdShown(view: Any?) {
        // Anything that is not an Activity is passed on as null.
        onAdActivityDisplayed(view as? Activity)
    }

    companion object {
        private fun createAdInfo(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.MOLOCO,
                displayActivityClassNames = listOf(
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                ),
                format = AdFormat.INTERSTITIAL,
                source = adNetworkParams.mediatorExtraData.adSdk,
                placementId = adNetworkParams.mediatorExtraData.placementId,
                playerMuteMonitor = createPlayerConfig(adNetworkParams)
            )
        )

        /**
         * Builds the player mute monitor for VAST markup; the preference key is the reflection
         * id's name plus "_Pref_Key".
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): PlayerMuteMonitor {
            return PlayerMuteMonitor(
                PlayerParams(
                    networkSdkEnum = AdSdk.MOLOCO,
                    format = AdFormat.INTERSTITIAL,
                    adMarkupType = AdDataType.VAST,
                    scope = adNetworkParams.scope,
                    reflectionId = ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER,
                    extractorDispatcher = N_2.a(),
                    callbackDispatcher = N_2.c(),
                    customStringHandler = ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER.name + "_Pref_Key",
                    PlayerConfigOwner.AD
                )
            )
        }
    }

}
