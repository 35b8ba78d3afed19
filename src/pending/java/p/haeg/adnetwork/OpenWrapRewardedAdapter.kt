package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Rewarded adapter for OpenWrap served through DFP; it builds the ad wrapper once the ad and its
 * mediator data are both present.
 */
internal class OpenWrapRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(adNetworkParams, createAdWrapper(adNetworkParams), false) {

    init {
        setUpAd(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null,
        )
        // Attaches the ad view data from the metadata extractor, if there is one, to the
        // verification session, as in other adapters.
        verificationSession.attach(adNetworkParams.metaDataExtractor?.adViewData)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Missing ad, mediator data or a suitable extractor leaves adData as it was.
        adView ?: return
        mediatorExtraData ?: return
        val dataExtractor = adNetworkViewHolder.metaDataExtractor as? AdMetaDataExtractor
        if (dataExtractor == null) {
            return
        }
        adData = OpenWrapDfpAdWrapper(
            adView,
            adObjectExtractor?.featureParams?.displayActivityClassNames,
            AdFormat.REWARDED,
            mediatorExtraData,
            dataExtractor,
            eventBus,
        )
    }

    companion object {
        /**
         * No playerConfig is passed, so FeaturesParams' default applies.
         */
        fun createAdWrapper(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdk = AdSdk.OPEN_WRAP_DFP,
                    displayActivityClassNames = listOf(
                        "com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"
                    ),
                    format = AdFormat.REWARDED,
                    mediatorAdSdk = adNetworkParams.mediatorExtraData.adSdk,
                    mediatorName = adNetworkParams.mediatorExtraData.placementId,
                )
            )
        }
    }
}
