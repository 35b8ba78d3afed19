/*
 * Wraps OpenWrap DFP banner ads that carry a VAST player. The companion builds the adapter handed
 * to the base class, and init then processes the ad and creates a separate PubMatic player
 * adapter. processAd wraps the loaded view in an OpenWrapDfpAdWrapper. onAdLoaded announces that
 * player data is ready, and destroy stops the player adapter's extraction.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

internal class VastBannerAdapter constructor(
    adNetworkParams: AdNetworkParams,
) : AbstractBlockingAd(
    adNetworkParams,
    createAdAdapter(adNetworkParams),
    true,
) {

    /**
     * This is set once in init and cleared in destroy, so a second destroy call skips
     * stopExtraction.
     */
    private var openWrapAdapter: PubMaticVideoPlayerAdapter? = null
    init {
        // Player loading runs during construction, before the OpenWrap player adapter is created;
        // the base class hands the extractor's bid data (AdNetworkParams.adViewHolder) to its
        // session controller.
        processBlock(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )

        openWrapAdapter = PubMaticVideoPlayerAdapter(
            getEventBus(),
            PlayerParams(
                AdSdk.OPEN_WRAP_DFP,
                AdFormat.BANNER,
                AdDataType.VAST,
                adNetworkParams.scope,
                ReflectionId.UNCACHEABLE,
            )
        )

    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Nothing is wrapped unless the ad view, extra data and loaded content are all present and
        // the content is an AdMetaDataExtractor.
        val adDataRef = adView ?: return
        mediatorExtraData ?: return
        // The as? check only tests for AdMetaDataExtractor; the Any type argument is unchecked.
        // Any other holder content leaves the current adapter unchanged.
        val adData = getAdNetworkParams().adViewHolder as? AdMetaDataExtractor<Any> ?: return

        this.adapter = OpenWrapDfpAdWrapper(
            adObject = adDataRef,
            adNetworkClassNames = getFeatures()?.params?.displayActivityClassNameList,
            adFormat = AdFormat.BANNER,
            mediatorExtraData = mediatorExtraData,
            extractor = adData,
            eventBus = getEventBus()
        )
    }

    /**
     * The ad is reported without waiting for a verification result.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        // The base handling runs first, then the same view is posted as the payload of the
        // player-data-ready event.
        super.onAdLoaded(adNetworkView)
        getAdNetworkParams().eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    override fun destroy() {
        // The base class is torn down before the player adapter stops extracting.
        super.destroy()
        openWrapAdapter?.stopExtraction()
        openWrapAdapter = null
    }

    companion object {
        /**
         * These functions live in the companion because createAdAdapter is evaluated as a
         * superclass constructor argument, before any instance members exist.
         */
        fun createAdAdapter(
            adNetworkParams: AdNetworkParams,
        ): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.OPEN_WRAP_DFP,
                    listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createPlayerConfig(adNetworkParams)
                )
            )
        }
        /**
         * This builds the player config with PlayerConfigOwner.AD. The PubMaticVideoPlayerAdapter
         * created in init gets its own PlayerParams without these extra values.
         */
        fun createPlayerConfig(
            adNetworkParams: AdNetworkParams,
        ): PubmaticVideoAdapter {
            return PubmaticVideoAdapter(
                PlayerParams(
                    AdSdk.OPEN_WRAP_DFP,
                    AdFormat.BANNER,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    N_2.b(),
                    N_2.c(),
                    null,
                    PlayerConfigOwner.AD,
                )
            )
        }
    }

}
