/*
 * Wraps a BidMachine banner in the shared adapter base. The constructor builds FeaturesParams
 * through the companion, then init loads the banner config from AdapterManager and immediately
 * calls loadAdWithPlacement. loadAd builds adData only when the view, the extra data and the
 * config are all present. onAdLoaded starts web view extraction through the impression tracker.
 * The config is reread after each display, so later loads use whatever object is stored by then.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BidMachineBannerAdNetwork(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(adNetworkParams, createBidMachineParams(adNetworkParams), false) {

    private var bidMachineParams: AdConfig? = null

    /**
     * The field's null initializer above runs before this block, so it cannot wipe what
     * loadBidMachineParams stores here; the params are in place before loadAdWithPlacement runs.
     */
    init {
        loadBidMachineParams()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A null view or null extra data returns early and keeps the previous adData.
        if (adView == null || mediatorExtraData == null) return
        // With no stored config, adData becomes null instead of keeping its previous value.
        adData = bidMachineParams?.let {
            MediatedAdWrapper(
                adView,
                null,
                AdFormat.BANNER,
                mediatorExtraData,
                BidMachineAdContent(AdFormat.BANNER, it),
                getEventBus()
            )
        }
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        loadBidMachineParams()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The super call runs even for a null view; only the extraction is skipped.
        if (adNetworkView == null) return
        // md falls back to 9 when the config or its wv section is missing.
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                coroutineScope = getParams().scope,
                reflectionId = ReflectionId.BID_MACHINE_BANNER_WV,
                from = adNetworkView,
                md = bidMachineParams?.wv?.md ?: 9,
                jsWrapperFlow = adVerifier,
                adNetworkClass = BidMachineBannerAdNetwork::class.java,
                functionName = "onAdLoaded"
            )
        )
    }

    private fun loadBidMachineParams() {
        val capture = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.BID_MACHINE,
            AdFormat.BANNER
        )
        // Anything other than an AdConfig, including nothing stored, leaves bidMachineParams null.
        bidMachineParams = capture as? AdConfig
    }

    companion object {
        /**
         * Wraps a BidMachine banner FeaturesParams with no used networks and an empty init listener;
         * the mediator SDK and placement come from the extra data.
         */
        fun createBidMachineParams(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BID_MACHINE,
                    listOf(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener()
                )
            )
        }
    }

}
