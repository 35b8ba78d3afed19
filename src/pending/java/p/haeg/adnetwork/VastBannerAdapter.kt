package p.haeg.adnetwork

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

/**
 * VAST banner served through the OpenWrap DFP path; ads are processed on show.
 */
internal class VastBannerAdapter constructor(
    adNetworkParams: AdNetworkParams,
) : AbstractBlockingAd(
    adNetworkParams = adNetworkParams,
    adAdapter = createAdAdapter(adNetworkParams),
    processOnShow = true,
) {

    private var openWrapAdapter: PubMaticVideoPlayerAdapter? = null
    init {
        // Player loading and loaded-ad info run during construction, before the OpenWrap player
        // adapter is created.
        loadPlayer(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
        verificationSession.setLoadedAdInfo(
            adNetworkParams.loadedAd?.info
        )

        openWrapAdapter = PubMaticVideoPlayerAdapter(
            eventBus,
            PlayerParams(
                adSdk = AdSdk.OPEN_WRAP_DFP,
                format = AdFormat.BANNER,
                type = AdDataType.VAST,
                scope = adNetworkParams.scope,
                step = ReflectionId.UNCACHEABLE,
            )
        )

    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Nothing is wrapped unless the ad view, extra data and loaded content are all present and
        // the content is an AdMetaDataExtractor.
        val adDataRef = adView ?: return
        mediatorExtraData ?: return
        val adData = adNetworkParams.loadedAd as? AdMetaDataExtractor<*> ?: return

        this.adapter = OpenWrapDfpAdWrapper(
            adRef = adDataRef,
            activityClasses = adAdapter?.params?.getDisplayActivityClassNames(),
            adFormat = AdFormat.BANNER,
            mediatorExtraData = mediatorExtraData,
            content = adData,
            eventBus = eventBus
        )
    }

    /**
     * Verification is not awaited for this format.
     */
    override val verificationStatus: VerificationStatus
        get() = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The player-data event follows the base load handling, so listeners see it after the load
        // is processed.
        adNetworkParams.eventBus.post(AdEventType.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    override fun destroy() {
        super.destroy()
        // The player adapter is released after base teardown and then cleared so destroy can run
        // twice.
        openWrapAdapter?.release()
        openWrapAdapter = null
    }

    companion object {
        fun createAdAdapter(
            adNetworkParams: AdNetworkParams,
        ): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdkType = AdSdk.OPEN_WRAP_DFP,
                    adapterName = listOf("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"),
                    format = AdFormat.BANNER,
                    mediation = adNetworkParams.mediatorExtraData.adSdk,
                    placementId = adNetworkParams.mediatorExtraData.placementId,
                    config = createPlayerConfig(adNetworkParams)
                )
            )
        }
        fun createPlayerConfig(
            adNetworkParams: AdNetworkParams,
        ): PubmaticVideoAdapter {
            return PubmaticVideoAdapter(
                PlayerParams(
                    adSdk = AdSdk.OPEN_WRAP_DFP,
                    format = AdFormat.BANNER,
                    type = AdDataType.VAST,
                    scope = adNetworkParams.scope,
                    step = ReflectionId.UNCACHEABLE,
                    ioContext = N_2.b(),
                    mainContext =  N_2.c(),
                    playerConfig = null,
                    owner = PlayerConfigOwner.AD,
                )
            )
        }
    }

}
