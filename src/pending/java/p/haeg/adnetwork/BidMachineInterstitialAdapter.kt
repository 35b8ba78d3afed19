package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Adapter for BidMachine interstitials; the display activities it watches are the two class names
 * listed in buildAdapterParams.
 */
internal class BidMachineInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(adNetworkParams, buildAdapterParams(adNetworkParams), false) {

    init {
        // Runs before setupAdData so the config is already read when setup starts.
        loadBidMachineConfig()
        setupAdData(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    /**
     * Declared after init, so its null initializer runs after init's load and clears the config;
     * onAdDisplayed reloads it.
     */
    private var interstitialConfig: AdConfig? = null

    override fun createInterstitialAd(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        // Without both the view and extra data no wrapper is built and adData keeps its previous
        // value.
        if (adView != null && mediatorExtraData != null) {
            // Only loaded ads that can extract metadata get a wrapper
            val metaDataExtractor = params().loadedAd as? MetaDataExtractor ?: return
            adData = MediatedAdWrapper(
                adObj = adView,
                displayActivityClassNames = features()?.featureParams?.fullClassNames,
                adFormatType = AdFormat.INTERSTITIAL,
                mediatorExtraData = mediatorExtraData,
                metaDataExtractor = metaDataExtractor,
                eventsBridge = eventBus()
            )
        }
    }

    private fun loadBidMachineConfig() {
        interstitialConfig =
            AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.BID_MACHINE, AdFormat.INTERSTITIAL) as? AdConfig
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The empty callback means the extraction result on display is ignored.
        sendCallback(activity, "onAdDisplayed") {}
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Re-reads the config here because the value loaded in init is overwritten by the field
        // initializer.
        loadBidMachineConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        sendCallback(adNetworkView, "onAdLoaded") {
            // A null WebView means nothing was extracted at load, so the listener is told
            // verification moves to display time.
            if (it == null) {
                params().directMediationListener?.onAdNotVerified(
                    params().mediatorExtraData.adObject,
                    AdFormat.INTERSTITIAL,
                    AdSdk.BID_MACHINE,
                    params().mediatorExtraData.placementId,
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    params().publisherEvents
                )
            }
        }
    }

    private fun sendCallback(
        from: Any?,
        callbackName: String,
        resultCallback: (WebView?) -> Unit,
    ) {
        // A null source skips extraction entirely and the callback never fires.
        from ?: return
        extractionManager().startExtraction(
            ReflectionCallConfig(
                params = params().scope,
                reflectionId = ReflectionId.BID_MACHINE_INTERSTITIAL_WV,
                targetObject = from,
                md = interstitialConfig?.configDetails?.md ?: 0,
                adVerifier = adVerifier,
                adapterClass = BidMachineInterstitialAdapter::class.java,
                callbackName = callbackName,
                callback = resultCallback,
            )
        )
    }

    companion object {
        fun buildAdapterParams(adNetworkParams: AdNetworkParams): RewardedAdData =
            RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdk =
                        AdSdk.BID_MACHINE,
                    fullClassNames =
                        listOf(
                            "com.explorestack.iab.mraid.MraidActivity",
                            "io.bidmachine.rendering.ad.fullscreen.FullScreenActivity",
                        ),
                    af = AdFormat.INTERSTITIAL,
                    mediatorSdk = adNetworkParams.mediatorExtraData.adSdk,
                    placementId = adNetworkParams.mediatorExtraData.placementId,
                    initListener = EmptyInitListener(),
                ),
            )
    }
}
