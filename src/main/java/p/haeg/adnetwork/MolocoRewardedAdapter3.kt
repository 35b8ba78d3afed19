/*
 * Builds the Moloco rewarded ad configuration before the superclass is constructed, then loads the
 * Moloco rewarded player config and hands the initial ad reference to processBlock. processAd
 * wraps a view in a MolocoAdWrapper that shares the session's metadata extractor and event bus.
 * When the ad activity appears, the adapter posts ON_AD_PLAYER_DATA_READY with that activity,
 * which PlayerBlockerEventsCollector stores as its player data. onAdPrepare reloads the player
 * config after the superclass prepares.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class MolocoRewardedAdapter3(adNetworkParams: AdNetworkParams) : AbstractBlockingAd(
    adNetworkParams,
    buildAdConfig(adNetworkParams), false
) {

    /**
     * Declared above the init block so its null initializer runs first; moved below init, the
     * initializer would overwrite the config that init loads.
     */
    private var playerConfig: MolocoRewardedConfig? = null

    init {
        loadPlayerConfig()
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        /**
         * The player key is built from the reflection id's name, giving
         * MOLOCO_REWARDED_EXOPLAYER_Pref_Key.
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams): PlayerMuteMonitor {
            return PlayerMuteMonitor(
                PlayerParams(
                    AdSdk.MOLOCO,
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.MOLOCO_REWARDED_EXOPLAYER,
                    N_2.a(),
                    N_2.c(),
                    ReflectionId.MOLOCO_REWARDED_EXOPLAYER.name + "_Pref_Key",
                    PlayerConfigOwner.AD
                )
            )
        }

        /**
         * Must be callable without an instance, since it is evaluated as a superclass constructor
         * argument; the two activity class names become the features' activity list.
         */
        private fun buildAdConfig(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MOLOCO,
                    listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                    ),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createPlayerParams(adNetworkParams)
                )
            )
        }
    }

    /**
     * Nothing happens without both a view and mediator data. The wrapper is only made when the
     * session's extractor is an AdMetaDataExtractor; otherwise any earlier adapter is left in place.
     */
    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        val madsMetaData = getParams().adViewHolder as? AdMetaDataExtractor<Any>
        if (madsMetaData != null) {
            adapter = MolocoAdWrapper(
                adView,
                getFeatures()?.params?.displayActivityClassNameList,
                AdFormat.REWARDED,
                mediatorExtraData,
                madsMetaData,
                getEventBus()
            )
        }
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    fun loadPlayerConfig() {
        // A missing object, or one of another type, leaves playerConfig null rather than throwing.
        playerConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.MOLOCO,
            AdFormat.REWARDED
        ) as? MolocoRewardedConfig
    }

    /**
     * The dialog argument is taken as an Activity; a value of another type, such as a mediator's
     * ad, gives null.
     */
    override fun onAdShown(dialog: Any?) {
        onAdActivityDisplayed(dialog as? Activity)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Posted even when activity is null, so listeners receive a null payload in that case.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        loadPlayerConfig()
    }


}
