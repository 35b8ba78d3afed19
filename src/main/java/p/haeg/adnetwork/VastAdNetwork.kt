/*
 * Blocking-ad handler for OpenWrap DFP interstitials, with VAST video handled by a PubMatic player
 * adapter. Construction builds the rewarded ad data through the companion factory, then processes
 * the ad reference at once. processAd swaps in an OpenWrap DFP wrapper around the loaded ad.
 * Display callbacks pass through to the base class and the event bus.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

internal class VastAdNetwork(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, Factory.createAdData(adNetworkParams), false) {

    init {
        // The base class hands the extractor's bid data (AdNetworkParams.adViewHolder) to its
        // session controller.
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    companion object Factory {

        /**
         * The features name the OpenWrap DFP SDK, PubMatic's full-screen activity class, the
         * interstitial format, and the mediator's SDK and placement id.
         */
        fun createAdData(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.OPEN_WRAP_DFP,
                listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createPlayerUper(adNetworkParams)
            )
        )

        private fun createPlayerUper(adNetworkParams: AdNetworkParams) =
            PubmaticVideoAdapter(
                PlayerParams(
                    AdSdk.OPEN_WRAP_DFP,
                    AdFormat.INTERSTITIAL,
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

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Leaves the adapter unchanged when the view, the extra data or the extractor is missing.
        if (adView == null) return
        mediatorExtraData ?: return
        // The current adapter's loaded ad must be an AdMetaDataExtractor. It is reused as the extractor, and
        // then the adapter is replaced.
        val metaDataExtractor = getParams().adViewHolder as? AdMetaDataExtractor<Any> ?: return
        // Null when no features are set; the wrapper receives it as is.
        val activityNameList = getFeatures()?.params?.displayActivityClassNameList
        adapter = OpenWrapDfpAdWrapper(
            adObject = adView,
            adNetworkClassNames = activityNameList,
            adFormat = AdFormat.INTERSTITIAL,
            extractor = metaDataExtractor,
            mediatorExtraData = mediatorExtraData,
            eventBus = getEventBus()
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Base handling runs first, then the activity is posted as player data ready.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)

    }

    override fun onAdShown(adView: Any?) {
        onAdDisplayed(adView)
    }

}
