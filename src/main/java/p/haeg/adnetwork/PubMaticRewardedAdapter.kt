/*
 * Adapts a PubMatic OpenWrap rewarded ad for blocking checks. The companion builds feature data
 * naming the POB full-screen activity plus a PubmaticVideoAdapter for VAST, and init starts block
 * processing. processAd wraps the reference in an OpenWrapDfpAdWrapper, and both display callbacks
 * post ON_AD_PLAYER_DATA_READY with the activity.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

class PubMaticRewardedAdapter(adNetworkParams: AdNetworkParams) : AbstractBlockingAd(
    adNetworkParams,
    createAdInfo(adNetworkParams),
    false
){

    init {
        // The base class hands the extractor's bid data (AdNetworkParams.adViewHolder) to its
        // session controller.
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun processAd(adRef: Any?, mediatorExtraData: MediatorExtraData?) {
        // Null ref, null mediator data or a holder that is not an AdMetaDataExtractor returns with
        // adapter unchanged.
        val ref = adRef ?: return
        val data = mediatorExtraData ?: return

        val adUnitHolder = getParams().adViewHolder as? AdMetaDataExtractor<Any> ?: return
        // No catching wrapper here, unlike the Moloco adapter, so a constructor exception reaches
        // the caller.
        adapter = OpenWrapDfpAdWrapper(
            ref,
            getFeatures()?.params?.displayActivityClassNameList,
            AdFormat.REWARDED,
            data,
            adUnitHolder,
            getEventBus()
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Posted after the base handling, with the activity, which may be null, as payload.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)

    }

    override fun onAdShown(view: Any?) {
        // Non-Activity views become null.
        onAdActivityDisplayed(view as? Activity)
    }

    companion object {
        fun createAdInfo(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.OPEN_WRAP_DFP,
                listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createPlayerConfig(adNetworkParams)
            )
        )

        /**
         * Passes null where the Moloco config gives a preference key.
         */
        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): PubmaticVideoAdapter {
            return PubmaticVideoAdapter(
                PlayerParams(
                    AdSdk.OPEN_WRAP_DFP,
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    N_2.a(),
                    N_2.c(),
                    null,
                    PlayerConfigOwner.AD
                )
            )
        }
    }
}
