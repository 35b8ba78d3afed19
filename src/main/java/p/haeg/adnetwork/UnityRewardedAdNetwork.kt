/*
 * Wraps a Unity rewarded ad received through mediation as a blocking ad. The companion builds its
 * feature params, which name two Unity display classes and a player state tracker, and init starts
 * processBlock. processAd builds a UnityRewardedAd adapter from the params' adViewHolder. Both
 * onStart and a duration timeout report show completion with the bid id before the base handling
 * runs. When the ad is shown, the object is taken as an Activity, a player-data event is posted,
 * and impression extraction starts on that activity.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class UnityRewardedAdNetwork(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, buildMediationRequest(adNetworkParams), false), UnityShowListener {

    companion object {

        fun buildMediationRequest(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.UNITY,
                listOf(
                    "com.unity3d.services.ads.adunit.AdUnitActivity",
                    "com.unity3d.ads.adplayer.FullScreenWebViewDisplay"
                ),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                buildPlayerConfig(adNetworkParams)
            )
        )

        /**
         * The values from N_2 are passed as given. The reflection id is UNCACHEABLE and the config
         * owner is AD.
         */
        fun buildPlayerConfig(adNetworkParams: AdNetworkParams): AdSessionHandler = UnityPlayerStateTracker(
            PlayerParams(
                AdSdk.UNITY,
                AdFormat.REWARDED,
                AdDataType.VAST,
                adNetworkParams.scope,
                ReflectionId.UNCACHEABLE,
                N_2.a(),
                N_2.c(),
                null,
                PlayerConfigOwner.AD,
                null
            )
        )
    }

    init {
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun onDurationExceeded(timeout: Long?): Unit {
        // Routes the call through applyTimeout, so show completion is reported before the base
        // timeout handling.
        return applyTimeout(timeout)
    }

    override fun onStart() {
        // Show completion is reported before the base onStart runs.
        notifyShowComplete(getParams().mediatorExtraData.bidId)
        super.onStart()
    }

    /**
     * Skips building an adapter when the ad, the extra data or an AdMetaDataExtractor impression is missing,
     * leaving any previous adapter in place.
     */
    override fun processAd(ad: Any?, mediatorExtraData: MediatorExtraData?) {
        if(ad == null || mediatorExtraData == null)  return
        val adContent = getParams().adViewHolder as? AdMetaDataExtractor<Any> ?: return
        // Replaces any earlier adapter each time all checks pass.
        adapter = UnityRewardedAd(
            ad,
            getActivityClassNameList(),
            mediatorExtraData,
            getEventBus(),
            adContent,
            getParams().isActive
        )
    }

    fun applyTimeout(timeout: Long?): Unit {
        notifyShowComplete(getParams().mediatorExtraData.bidId)
        // Calls the base implementation directly, because calling this class's override would loop
        // back into applyTimeout.
        return super.onDurationExceeded(timeout)
    }

    fun checkCompletion(activity: Any?) {
        if (activity == null) return
        // Gives the impression tracker a config with the params scope, the activity,
        // adBlockManager, this class and the method name onAdDisplayed.
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                getParams().scope,
                ReflectionId.UNCACHEABLE,
                activity,
                0,
                adBlockManager,
                UnityRewardedAdNetwork::class.java,
                "onAdDisplayed"
            )
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The activity may be null here; checkCompletion then returns without starting any
        // extraction.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)

        checkCompletion(activity)
    }
    /**
     * The displayed object is taken as an Activity; a non-Activity value, such as a mediator's ad,
     * gives null.
     */
    override fun onAdShown(adObject: Any?) {
        onAdActivityDisplayed(adObject as? Activity)
    }
}
