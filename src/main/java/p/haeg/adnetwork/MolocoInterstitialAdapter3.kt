/*
 * Wraps a Moloco interstitial for blocking checks. The companion builds the feature and
 * player-mute configuration passed to the base class. Construction then looks up the registered
 * Moloco ad object and starts block processing. processAd turns the ad reference and mediator data
 * into a MolocoAdWrapper stored in adapter. Both display callbacks end by posting
 * ON_AD_PLAYER_DATA_READY, and onDetach repeats the ad object lookup.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

class MolocoInterstitialAdapter3(adNetworkParams: AdNetworkParams): AbstractBlockingAd(
    adNetworkParams,
    createAdInfo(adNetworkParams),
    false
) {

    /**
     * Declared above the init block so its null initializer runs first; placed after it, the
     * initializer would overwrite the value loadMolocoAd set.
     */
    private var molocoAd : MolocoInterstitialAdapter? = null

    init {
        loadMolocoAd()
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onDetach() {
        super.onDetach()
        loadMolocoAd()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    private fun loadMolocoAd() {
        // The safe cast leaves molocoAd null when no object is registered or it is of another
        // type.
        molocoAd = AdapterManager.getDefaultInstance().getAdObject(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? MolocoInterstitialAdapter
    }

    override fun processAd(adRef: Any?, mediatorExtraData: MediatorExtraData?) {
        // Missing ad reference or mediator data returns without creating a wrapper, so adapter
        // keeps its previous value.
        val ref = adRef ?: return
        val data = mediatorExtraData ?: return

        JsonUtils2.runCatchingLogged {
            // A holder that is not an AdMetaDataExtractor ends the block early, again leaving
            // adapter untouched.
            val adUnitHolder = getParams().adViewHolder as? AdMetaDataExtractor<Any> ?: return@runCatchingLogged null

            adapter = MolocoAdWrapper(
                ref,
                getFeatures()?.params?.displayActivityClassNameList,
                AdFormat.INTERSTITIAL,
                data,
                adUnitHolder,
                getEventBus()
            )
        }
    }

    override fun onAdShown(view: Any?) {
        // A view that is not an Activity is passed on as null, so the ready event is still posted.
        onAdActivityDisplayed(view as? Activity)
    }

    companion object {
        private fun createAdInfo(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.MOLOCO,
                listOf(
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                ),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createPlayerConfig(adNetworkParams)
            )
        )

        /**
         * The preference key is the enum name plus a suffix, giving
         * MOLOCO_INTERSTITIAL_EXOPLAYER_Pref_Key.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): PlayerMuteMonitor {
            return PlayerMuteMonitor(
                PlayerParams(
                    AdSdk.MOLOCO,
                    AdFormat.INTERSTITIAL,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER,
                    N_2.a(),
                    N_2.c(),
                    ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER.name + "_Pref_Key",
                    PlayerConfigOwner.AD
                )
            )
        }
    }

}
