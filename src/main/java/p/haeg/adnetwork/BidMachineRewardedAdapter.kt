/*
 * Adapts BidMachine rewarded ads to the shared adapter base. At construction it builds the feature
 * parameters, then fetches the BidMachine rewarded configuration from the adapter manager. It
 * wraps loaded ads for metadata extraction, and on load and display it starts a reflection-based
 * extraction on the ad object, named by the callback. The configuration is read before the first
 * load and read again after each display.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * createRewardedAdConfig lives in the companion object because the superclass constructor
 * arguments are evaluated before this instance exists.
 */
class BidMachineRewardedAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter2(
    adNetworkParams, createRewardedAdConfig(adNetworkParams), false
) {
    private var bidMachineConfig: AdConfig? = null

    /**
     * The configuration is fetched before loadAdWithPlacement, so a dispatch started during the
     * load can read its md value instead of the 0 fallback.
     */
    init {
        loadBidMachineConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null);
    }

    override fun loadAd(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        // The ad wrapper is replaced only when the view, the extra data and a loaded AdMetaDataExtractor are
        // all present; otherwise the previous adData is kept.
        if (adView != null && mediatorExtraData != null) {
            val adWrapper = getParams().adViewHolder as? AdMetaDataExtractor<Any>
            if (adWrapper != null) {
                adData = MediatedAdWrapper(
                    adObject = adView,
                    classNameList = getFeatures()?.params?.displayActivityClassNameList,
                    adFormat = AdFormat.REWARDED,
                    mediatorExtraData = mediatorExtraData,
                    extractor = adWrapper,
                    eventBus = getEventBus(),
                )
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Both callbacks pass an empty result callback, so the extracted WebView is not used by
        // this adapter.
        dispatchCallback(activity, "onAdDisplayed") {}
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Re-reads the configuration so that later extractions use whatever the adapter manager
        // holds now.
        loadBidMachineConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        dispatchCallback(adNetworkView, "onAdLoaded") {}
    }

    private fun loadBidMachineConfig() {
        bidMachineConfig =
            AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? AdConfig
    }

    /**
     * A null source skips the extraction. md falls back to 0 when the configuration or its wv part
     * is missing, and callbackName is passed as the function name the extraction targets.
     */
    private fun dispatchCallback(from: Any?, callbackName: String, resultCallback: ((WebView?) -> Unit)) {
        if (from == null) {
            return
        }
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                coroutineScope = getParams().scope,
                reflectionId = ReflectionId.BID_MACHINE_REWARDED_WV,
                from = from,
                md = bidMachineConfig?.wv?.md ?: 0,
                jsWrapperFlow = adVerifier,
                adNetworkClass = BidMachineRewardedAdapter::class.java,
                functionName = callbackName,
                resultCallback = resultCallback
            ),
        )
    }

    companion object {
        fun createRewardedAdConfig(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BID_MACHINE,
                    listOf(
                        "com.explorestack.iab.mraid.MraidActivity",
                        "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity",
                    ),
                    AdFormat.REWARDED,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener()
                ),
            )
        }
    }
}
