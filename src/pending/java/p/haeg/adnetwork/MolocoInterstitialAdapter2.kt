package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

/**
 * Interstitial adapter for Moloco that finds the ad's WebView for verification, first from the
 * loaded ad and then from the displayed ad activity if that fails.
 */
internal class MolocoInterstitialAdapter2(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(adNetworkParams, createAdWrapper(adNetworkParams), false) {

    /**
     * Assigned by initConfig() in init, before anything reads it; sendEvent reads depthLevel from
     * it.
     */
    private lateinit var config: MolocoInterstitialConfig

    /**
     * Starts as DO_NOT_WAIT and changes to WAIT_FOR_DIAGNOSING only when extraction at load finds
     * no WebView.
     */
    private var verificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        // Must come before setUpAd so config is set if setup leads to a sendEvent call.
        initConfig()
        setUpAd(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null,
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            // The second extraction runs only when the load-time attempt came back without a
            // WebView.
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
                sendEvent(
                    extractFrom = it
                ) {
                    // Not interested in result
                }
            }
            // Posted for every non-null displayed activity, whether or not extraction was retried.
            eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
        }
    }

    override fun onAdDisplayed() {
        // Display detaches the wrapper's data extractor; the parent's display handling is not
        // called.
        adData.onDetach()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return verificationStatus
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        adNetworkView?.let {
            sendEvent(
                extractFrom = it,
                eventFunctionName = "onAdLoaded",
                resultCallback = { webView ->
                    // No WebView yet: extraction is retried once the ad activity is displayed
                    if (webView == null) {
                        // Once set, nothing shown here resets it, so later displays keep retrying
                        // extraction.
                        verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
                    }
                })
        }
    }

    fun initConfig() {
        // The cast throws if the registered object for MOLOCO interstitial is of another type.
        config = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as MolocoInterstitialConfig
    }

    companion object {

        fun createAdWrapper(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    sdk = AdSdk.MOLOCO,
                    displayActivityClassNames = listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity",
                    ),
                    format = AdFormat.INTERSTITIAL,
                    mediatorAdSdk = adNetworkParams.mediatorExtraData.adSdk,
                    mediatorName = adNetworkParams.mediatorExtraData.placementId,
                    playerConfig = createAdConfig(adNetworkParams),
                )
            )
        }

        private fun createAdConfig(adNetworkParams: AdNetworkParams): ExoPlayerAdTracker {
            return ExoPlayerAdTracker(
                PlayerParams(
                    sdk = AdSdk.MOLOCO,
                    format = AdFormat.INTERSTITIAL,
                    type = AdDataType.MRAID,
                    scope = adNetworkParams.scope,
                    adNetwork = ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER,
                    ioDispatcher = N_2.b(),
                    mainDispatcher = N_2.c(),
                    prefKey = ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER.name + "mr_ad_Pref_Key",
                    owner = PlayerConfigOwner.AD
                )
            )
        }
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both the ad and its mediator data no wrapper can be built, so adData stays
        // unchanged.
        if (adView == null || mediatorExtraData == null) {
            return
        }
        runSafely {
            val dataExtractor =
                adNetworkViewHolder.metaDataExtractor as? AdMetaDataExtractor ?: return@runSafely

            adData = MolocoAdWrapper(
                adView,
                adObjectExtractor?.featureParams?.displayActivityClassNames,
                AdFormat.INTERSTITIAL,
                mediatorExtraData,
                dataExtractor,
                eventBus,
            )
        }
    }

    fun sendEvent(
        extractFrom: Any,
        eventFunctionName: String = "onAdDisplayed",
        resultCallback: ((WebView?) -> Unit)? = null,
    ) {
        webViewExtractor.startExtraction(
            WebViewExtractionRequest(
                adNetworkViewHolder.scope,
                ReflectionId.MOLOCO_INTERSTITIAL_MRAID_WEBVIEW,
                extractFrom,
                config.depthLevel.md ?: 12,
                adVerifier,
                MolocoInterstitialAdapter2::class.java,
                eventFunctionName,
                resultCallback,
            )
        )
    }
}
