/*
 * Sets up an OpenWrap DFP rewarded adapter. The companion's wrapper lists the PubMatic full-screen
 * activity class name for the base class, and the constructor then calls loadAdWithPlacement.
 * loadAd builds an OpenWrapDfpAdWrapper only when the view, the extra data and a metadata
 * extractor are all present.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class OpenWrapRewardedAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(adNetworkParams, createAdWrapper(adNetworkParams), false) {

    init {
        loadAdWithPlacement(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null,
        )
    }

    /**
     * Only delegates, so it behaves as if it were not overridden.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adView ?: return
        mediatorExtraData ?: return
        // A safe cast, so a holder of another type ends loadAd without replacing adData.
        val dataExtractor = getParams().adViewHolder as? AdMetaDataExtractor<Any>
        if (dataExtractor == null) {
            return
        }
        adData = OpenWrapDfpAdWrapper(
            adView,
            getFeatures()?.params?.displayActivityClassNameList,
            AdFormat.REWARDED,
            mediatorExtraData,
            dataExtractor,
            getEventBus(),
        )
    }

    companion object {
        /**
         * No playerConfig is passed, so FeaturesParams' default applies.
         */
        fun createAdWrapper(adNetworkParams: AdNetworkParams): RewardedAdData {
            // Runs during the superclass constructor call, so it uses only the params; the single
            // class name becomes displayActivityClassNameList, which loadAd passes to the wrapper.
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.OPEN_WRAP_DFP,
                    listOf(
                        "com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity"
                    ),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                )
            )
        }
    }
}
