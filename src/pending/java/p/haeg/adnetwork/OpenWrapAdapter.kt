package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class OpenWrapAdapter(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(adNetworkParams, createAdWrapper(adNetworkParams), false) {

    /**
     * Order matters: setup must run before the loaded extractor is passed to adTracker, which the
     * base class creates.
     */
    init {
        setupSdk()
        setup(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null
        )
        adTracker.handleExtractedLoaded(adNetworkParams.loadedAd?.extractor)
    }

    companion object {
        fun createAdWrapper(adNetworkParams: AdNetworkParams): RewardedAdData {
            // OpenWrap ads are always tracked as interstitials, with the PubMatic full-screen
            // activity used to detect display.
            return RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.OPEN_WRAP_DFP,
                    displayActivityClassNames = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    adapterSdk = adNetworkParams.mediatorExtraData.adSdk,
                    placementId = adNetworkParams.mediatorExtraData.placementId,
                    initListener = EmptyInitListener()
                )
            )
        }
    }

    fun setupSdk() {
    }

    override fun initAdWrapper(
        ad: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // The wrapper is built only when the loaded ad is an AdMetaDataExtractor; otherwise adWrapper stays
        // unchanged.
        if (ad != null && mediatorExtraData != null) {
            (getAdNetworkParams().loadedAd as? AdMetaDataExtractor<*>)?.let {
                adWrapper = OpenWrapDfpAdWrapper(
                    ad = ad,
                    activityNames = getRewardedAdData()?.params?.displayActivityClassNameList,
                    adFormat = AdFormat.INTERSTITIAL,
                    adapter = mediatorExtraData,
                    adContent = it,
                    eventBus = getEventBus(),
                )
            }
        }
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        setupSdk()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }
}
