package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BidMachineBannerAdNetwork(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(adNetworkParams, createBidMachineParams(adNetworkParams), false) {

    /**
     * Stays null until loadBidMachineParams runs in init; the base constructor runs before that.
     */
    private var bidMachineParams: BidMachineBannerConfig? = null

    init {
        // Params must be loaded before loadAd so that setAdView can build the wrapper with them.
        loadBidMachineParams()
        loadAd(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun setAdView(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) return
        // Without BidMachine banner params adData becomes null, even for a valid view.
        adData = bidMachineParams?.let {
            MediatedAdWrapper(
                adView,
                null,
                AdFormat.BANNER,
                mediatorExtraData,
                BidMachineAdContent(AdFormat.BANNER, it),
                adEventListener
            )
        }
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Params are reloaded on display so that later extractions use the current registered
        // config.
        loadBidMachineParams()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        if (adNetworkView == null) return
        eventBus.startExtraction(
            ReflectionCallConfig(
                scope = adNetworkParams.scope,
                reflectionId = ReflectionId.BID_MACHINE_BANNER_WV,
                objectToScan = adNetworkView,
                md = bidMachineParams?.getGenericDetails()?.md ?: 9,
                jsonArray = adVerifier,
                contextClass = BidMachineBannerAdNetwork::class.java,
                contextMethodName = "onAdLoaded"
            )
        )
    }

    private fun loadBidMachineParams() {
        val capture = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.BID_MACHINE,
            AdFormat.BANNER
        )
        bidMachineParams = capture as? BidMachineBannerConfig
    }

    companion object {
        /**
         * Wraps a BidMachine banner FeaturesParams with no used networks and an empty init listener;
         * the mediator SDK and placement come from the extra data.
         */
        fun createBidMachineParams(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    platform = AdSdk.BID_MACHINE,
                    usedNetworks = listOf(),
                    adFormat = AdFormat.BANNER,
                    adSdk = adNetworkParams.mediatorExtraData.adSdk,
                    placementId = adNetworkParams.mediatorExtraData.placementId,
                    adListener = EmptyInitListener()
                )
            )
        }
    }

}
