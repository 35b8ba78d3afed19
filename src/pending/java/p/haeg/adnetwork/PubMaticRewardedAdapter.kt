package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

/**
 * Rewarded ad adapter for PubMatic OpenWrap, using PubMatic's full-screen activity as the display
 * screen.
 */
class PubMaticRewardedAdapter(adNetworkParams: AdNetworkParams) : AbstractBlockingAd(
    adNetworkParams = adNetworkParams,
    features = createAdInfo(adNetworkParams),
    false
){

    init {
        // Runs processBlock before the view data is attached, so processAd runs without it.
        processBlock(adRef = adNetworkParams.adRef, mediatorExtraData = adNetworkParams.mediatorExtraData, loadedAd = null)

        // let on a nullable value with no ?. still runs, so setAdViewData can receive null when
        // there is no loaded ad.
        adNetworkParams.loadedAd?.adViewData.let {
            verificationSession.setAdViewData(it)
        }
    }

    override fun processAd(adRef: Any?, mediatorExtraData: MediatorExtraData?) {
        // Returns without setting adapter if either the ad reference or the mediator data is null.
        val ref = adRef ?: return
        val data = mediatorExtraData ?: return

        // Without an extractor of the expected type, no wrapper is created.
        val adUnitHolder = ruleSet.adViewHolder as? AdMetaDataExtractor<*> ?: return
        adapter = OpenWrapDfpAdWrapper(
            adUnitRef = ref,
            blackListedActivities = features?.params?.displayActivityClassNameList,
            adFormat = AdFormat.REWARDED,
            mediatorData = data,
            extractor = adUnitHolder,
            eventBus = eventBus
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Posts player-data-ready only after the parent class has handled the display.
        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)

    }

    override fun onAdShown(view: Any?) {
        // A view that is not an Activity is passed on as null.
        onAdActivityDisplayed(view as? Activity)
    }

    companion object {
        fun createAdInfo(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.OPEN_WRAP_DFP,
                displayActivityClassNames = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                format = AdFormat.REWARDED,
                source = adNetworkParams.mediatorExtraData.adSdk,
                placementId = adNetworkParams.mediatorExtraData.placementId,
                playerMuteMonitor = createPlayerConfig(adNetworkParams)
            )
        )

        private fun createPlayerConfig(adNetworkParams: AdNetworkParams): PubmaticVideoAdapter {
            return PubmaticVideoAdapter(
                PlayerParams(
                    networkSdkEnum = AdSdk.OPEN_WRAP_DFP,
                    format = AdFormat.REWARDED,
                    adMarkupType = AdDataType.VAST,
                    scope = adNetworkParams.scope,
                    reflectionId = ReflectionId.UNCACHEABLE,
                    extractorDispatcher = N_2.a(),
                    callbackDispatcher = N_2.c(),
                    customStringHandler = null,
                    PlayerConfigOwner.AD
                )
            )
        }
    }
}
