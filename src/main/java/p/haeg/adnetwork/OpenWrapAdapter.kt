/*
 * Adapter for OpenWrap DFP interstitials. The constructor builds a RewardedAdData wrapper
 * configured for interstitial format, with the OpenWrap full-screen activity as the display
 * activity. It then runs setupSdk and loads the ad reference from the params. loadAd replaces
 * adData with an OpenWrapDfpAdWrapper that reads metadata through the params' view holder.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class OpenWrapAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(adNetworkParams, createAdWrapper(adNetworkParams), false) {

    /**
     * Order matters: setup runs before the ad is loaded; the base class hands the extractor's bid
     * data (AdNetworkParams.adViewHolder) to its controllers.
     */
    init {
        setupSdk()
        loadAdWithPlacement(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null
        )
    }

    companion object {
        /**
         * The same mediator adSdk and placement id from the params feed both the features and
         * later loads.
         */
        fun createAdWrapper(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.OPEN_WRAP_DFP,
                    listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener()
                )
            )
        }
    }

    /**
     * Currently does nothing, both here and when it is re-run after display.
     */
    fun setupSdk() {
    }

    override fun loadAd(
        ad: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // The wrapper is built only when the loaded ad is an AdMetaDataExtractor; otherwise adWrapper stays
        // unchanged.
        if (ad != null && mediatorExtraData != null) {
            (getAdNetworkParams().adViewHolder as? AdMetaDataExtractor<Any>)?.let {
                // The display activity list comes from the features built in createAdWrapper; it
                // is null if getFeatures() returns null.
                adData = OpenWrapDfpAdWrapper(
                    ad,
                    getFeatures()?.params?.displayActivityClassNameList,
                    AdFormat.INTERSTITIAL,
                    mediatorExtraData,
                    it,
                    getEventBus(),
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
