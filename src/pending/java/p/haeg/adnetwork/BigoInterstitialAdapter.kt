package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BigoInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(
    adNetworkParams,
    BigoInterstitialAdapter.createAdData(adNetworkParams),
    false
) {
    /**
     * Config is reloaded on display, so later reflection uses the current depth.
     */
    private var config: BigoInterstitialConfig? = null

    init {
        // Config must be loaded before initMediatorInfo. setMediatorInfo builds adData only when
        // config is non-null.
        loadBigoConfig()
        initMediatorInfo(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun setMediatorInfo(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adData is built only when both the view and the mediator info exist and the loaded ad
        // can extract metadata.
        if (adView != null && mediatorExtraData != null) {
            val ad = params.loadedAd as? AdMetaDataExtractor
            ad?.let { metaDataExtractor ->
                config?.let {
                    adData = BigoAdWrapper(
                        adView,
                        features?.params?.displayActivityClassNameList,
                        AdFormat.INTERSTITIAL,
                        mediatorExtraData,
                        metaDataExtractor,
                        eventBus
                    )
                }
            }
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The loaded view is wrapped as a WebView so the verifier can watch it from the start.
        ReflectionHelper.wrapAdObject(
            reflectionId = ReflectionId.BIGO_INTERSTITIAL_WV,
            T = WebView::class.java,
            obj = adNetworkView,
            md = config?.adNetworkDetails?.md
        ) {
            adVerifier.onWebViewAttached(it)
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Player data is published before the WebView extraction starts.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)
        dispatchCallback(activity, "onAdActivityDisplayed")
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
        dispatchCallback(view, "onAdDisplayed")
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // The config is refreshed in case it changed since construction.
        loadBigoConfig()
    }

    private fun dispatchCallback(view: Any?, funcName: String) {
        // A null view or activity has nothing to extract from.
        if (view == null) return
        webViewExtractor.startExtraction(
            reflectionCallConfig = ReflectionCallConfig(
                scope = params.scope,
                reflectionId = ReflectionId.BIGO_INTERSTITIAL_WV,
                obj = view,
                md = config?.adNetworkDetails?.md
                    ?: 7,
                adVerifier = adVerifier,
                targetClass = BidMachineInterstitialAdapter::class.java,
                functionName = funcName,
            ) { _: WebView? -> }
        )
    }

    private fun loadBigoConfig() {
        // This is a hard cast, so a missing or different config type throws.
        config = AdapterManager.getDefaultInstance()
            .getAdObject(
                adSdk = AdSdk.BIGO_ADS,
                adFormat = AdFormat.INTERSTITIAL
            ) as BigoInterstitialConfig
    }

    companion object {
        /**
         * These activity names let the display of a Bigo full-screen ad be recognised.
         */
        fun getActivityClassNames(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity", "sg.bigo.ads.api.CompanionAdActivity"
            )
        }

        private fun createPlayerParams(adNetworkParams: AdNetworkParams): VideoMuteController {
            return VideoMuteController(
                playerConfig = PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.INTERSTITIAL,
                    adMarkupType = AdDataType.MRAID,
                    scope = adNetworkParams.scope,
                    mediaPlayerReflectionId = ReflectionId.BIGO_INTERSTITIAL_MEDIA,
                    extractorDispatcher = N_2.a(),
                    callbackDispatcher = N_2.c(),
                    briefPlayerName = ReflectionId.BIGO_INTERSTITIAL_MEDIA.name,
                    configOwner = PlayerConfigOwner.AD
                )

            )
        }

        /**
         * This lives in the companion because it must run before the instance exists, as an
         * argument to the superclass constructor.
         */
        private fun createAdData(adNetworkParams: AdNetworkParams): RewardedAdData {
            val vb = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.BIGO_ADS,
                displayActivityClassNames = getActivityClassNames(),
                adFormat = AdFormat.INTERSTITIAL,
                adType = adNetworkParams.mediatorExtraData.adSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerParams = createPlayerParams(adNetworkParams)
            )
            return RewardedAdData(vb)
        }
    }
}
