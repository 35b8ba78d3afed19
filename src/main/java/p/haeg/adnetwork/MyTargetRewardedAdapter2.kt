/*
 * Adapts MyTarget rewarded ads, with one rewarded JSON config kept in the companion for all
 * instances, loaded when the class is initialized and reloaded by every onAdPrepare. A constructor
 * argument picks a player adapter by the registered MyTarget adapter version, and init hands the
 * ad reference to handleAdObjectWithEnricher. handleAdObject places a MyTargetMetaDataExtractor in
 * the session's holder and builds the MyTargetMediationAd around that same extractor, from which
 * extractAdJson later reads the ad JSON.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class MyTargetRewardedAdapter2(adNetworkParams: AdNetworkParams) : MediatedAdNetwork(
    adNetworkParams,
    createAdNetworkParams(adNetworkParams), false
) {

    companion object {

        /**
         * Companion state, so it is shared by every instance; a reload from any instance's
         * onAdPrepare replaces the config the others read.
         */
        private var sharedRewardedConfig: RewardedJsonConfig? = null
        internal val rewardedConfig: RewardedJsonConfig? get() = sharedRewardedConfig

        /**
         * Runs when the class is initialized, before the first constructor evaluates
         * createAdNetworkParams, so the player adapter receives the loaded config.
         */
        init {
            loadRewardedConfig()
        }

        fun loadRewardedConfig() {
            sharedRewardedConfig =
                AdapterManager.getDefaultInstance().getAdObject(AdSdk.MYTARGET, AdFormat.REWARDED) as? RewardedJsonConfig
        }

        /**
         * The player adapter is typed Any?; if it is not an AdSessionHandler, the safe cast passes
         * null into FeaturesParams.
         */
        fun createAdNetworkParams(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MYTARGET,
                    listOf("com.my.target.common.MyTargetActivity"),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createPlayerAdapter(adNetworkParams) as? AdSessionHandler,
                )
            )
        }

        private fun createPlayerParams(
            adNetworkParams: AdNetworkParams, uniqueId: ReflectionId
        ): PlayerParams {
            // The eighth argument is the simple class name, MyTargetRewardedAdapter2, where the
            // Moloco adapter builds a _Pref_Key string from its reflection id.
            return PlayerParams(
                AdSdk.MYTARGET,
                AdFormat.REWARDED,
                AdDataType.JSON,
                adNetworkParams.scope,
                uniqueId,
                N_2.a(),
                N_2.c(),
                MyTargetRewardedAdapter2::class.java.simpleName,
                PlayerConfigOwner.AD
            )
        }

        private fun createPlayerAdapter(adNetworkParams: AdNetworkParams): Any? {
            val adapter: AdNetwork? =
                AdapterRegistry.getAdapterList()[AdSdk.MYTARGET]
            return if (adapter != null) {
                // Worked cases: a reported version of 5.20.3 gives a negative result and the
                // MEDIA_PLAYER id, while 5.21.0 or 6.0.1 give zero or more and the EXO_PLAYER id.
                val result =
                    AppUtils.compareVersions(adapter.getAdapterVersion(), "5.21.0")
                // SDK versions before 5.21.0 play through the media player, newer ones through ExoPlayer
                if (result < 0) {
                    RewardedExoPlayerAd(
                        rewardedConfig, createPlayerParams(
                            adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_MEDIA_PLAYER
                        )
                    )
                } else {
                    ExoPlayerAdapter2(
                        rewardedConfig, createPlayerParams(
                            adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_EXO_PLAYER
                        )
                    )
                }
            } else {
                // With no MyTarget adapter registered, the same player as for older versions is
                // built.
                RewardedExoPlayerAd(
                    rewardedConfig, createPlayerParams(
                        adNetworkParams, ReflectionId.MYTARGET_REWARDED_JSON_MEDIA_PLAYER
                    )
                )
            }
        }
    }

    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(adView: Any?): Any? {
        return null
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        // Set before the mediation ad is built, because the cast below reads the extractor back
        // from the holder; both then refer to one instance.
        getParams().adViewHolder = MyTargetMetaDataExtractor(
            AdFormat.REWARDED, rewardedConfig
        )
        adUnit = MyTargetMediationAd(
            adView,
            getActivityClassNameList(),
            AdFormat.REWARDED,
            mediatorExtraData,
            getParams().adViewHolder as MyTargetMetaDataExtractor,
            getEventBus()
        )
    }

    override fun createAdData(adObject: Any?, adContent: String?): Any? {
        return adObject
    }

    override fun extractAdJson(adContent: Any): JSONObject? {
        // Null when no ad object has been handled yet or when the extractor's data is not a
        // JSONObject.
        return adUnit?.extractor?.getData() as? JSONObject
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        loadRewardedConfig()
    }

    override fun onAdShown(dialog: Any?) {
        onAdActivityDisplayed(dialog as? Activity)
    }

    /**
     * The adUnit!! can throw if no ad object was handled yet. Player data is posted only for
     * video creatives.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // A null activity still reaches the superclass but posts nothing, unlike the Moloco
        // adapter.
        if (activity == null) return
        if ((adUnit!!.extractor as? MyTargetMetaDataExtractor)?.platform == CreativeType3.VIDEO) {
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
        }
    }

}
