/*
 * Hooks BidMachine interstitial ads into the SDK's verification flow. Construction reads the
 * shared BidMachine interstitial config from AdapterManager and then starts loading through the
 * base adapter, and loadAd wraps a loaded ad for metadata extraction. When the ad loads or its
 * activity is displayed, sendCallback hands that object to the impression tracker, which runs a
 * reflection lookup for the ad's WebView using the config's md value. Only the load callback acts
 * on the result: if no WebView is found, it reports the ad as not verified through the events
 * bridge.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class BidMachineInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(adNetworkParams, buildAdapterParams(adNetworkParams), false) {

    /**
     * Declared before init, so the config loaded there stays; onAdDisplayed reloads it.
     */
    private var interstitialConfig: AdConfig? = null

    init {
        // Runs before loadAdWithPlacement so the config is already read when setup starts.
        loadBidMachineConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun loadAd(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        // When either argument is null, or the view holder cannot extract metadata, adData is left
        // unchanged.
        if (adView != null && mediatorExtraData != null) {
            // Only loaded ads that can extract metadata get a wrapper
            val metaDataExtractor = getParams().adViewHolder as? AdMetaDataExtractor<Any> ?: return
            adData = MediatedAdWrapper(
                adObject = adView,
                classNameList = getFeatures()?.params?.displayActivityClassNameList,
                adFormat = AdFormat.INTERSTITIAL,
                mediatorExtraData = mediatorExtraData,
                extractor = metaDataExtractor,
                eventBus = getEventBus()
            )
        }
    }

    /**
     * Anything other than an AdConfig, or no registered object at all, leaves interstitialConfig
     * null.
     */
    private fun loadBidMachineConfig() {
        interstitialConfig =
            AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdConfig
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The empty callback means this lookup's result is not acted on here; only the load path
        // reports a failed lookup.
        sendCallback(activity, "onAdDisplayed") {}
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Re-reads the config, so a config registered after construction is used from then on.
        loadBidMachineConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        sendCallback(adNetworkView, "onAdLoaded") {
            // A null WebView means extraction found nothing at load time, so the ad is reported as
            // not verified, with the reason that it is validated on display.
            if (it == null) {
                getParams().eventsBridge?.onAdNotVerified(
                    getParams().mediatorExtraData.adObject,
                    AdFormat.INTERSTITIAL,
                    AdSdk.BID_MACHINE,
                    getParams().mediatorExtraData.placementId,
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getParams().publisherEventsBridge
                )
            }
        }
    }

    private fun sendCallback(
        from: Any?,
        callbackName: String,
        resultCallback: (WebView?) -> Unit,
    ) {
        // Null sources are ignored, so onAdActivityDisplayed(null) starts no extraction.
        from ?: return
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                coroutineScope = getParams().scope,
                reflectionId = ReflectionId.BID_MACHINE_INTERSTITIAL_WV,
                from = from,
                md = interstitialConfig?.wv?.md ?: 0,
                jsWrapperFlow = adVerifier,
                adNetworkClass = BidMachineInterstitialAdapter::class.java,
                functionName = callbackName,
                resultCallback = resultCallback,
            )
        )
    }

    companion object {
        /**
         * Builds the feature parameters for the base adapter: BidMachine as the network, the
         * interstitial format, the mediator's SDK and placement id from the params, and the two
         * full-screen activity class names listed below.
         */
        fun buildAdapterParams(adNetworkParams: AdNetworkParams): RewardedAdData =
            RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.BID_MACHINE,
                    listOf(
                            "com.explorestack.iab.mraid.MraidActivity",
                            "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity",
                        ),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener(),
                ),
            )
    }
}
