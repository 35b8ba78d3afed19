package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

class MyTargetInterstitialAdapter2(adNetworkParams: AdNetworkParams) : BaseAdAdapter2(
    adNetworkParams,
    createAdLoader(
        adNetworkParams
    ),
    false
) {
    init {
        bindAdView(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        if (activity != null) {
            val metaDataExtractor = adData?.getAdObjectExtractor() as? MyTargetMetaDataExtractor
            // The let runs even when the extractor is missing, and then data is null and nothing
            // is posted. Only a VIDEO creative posts player data, and only when an activity was
            // given.
            metaDataExtractor?.getAdDataType().let { data ->
                when (data) {
                    CreativeType3.VIDEO ->
                        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, data)

                    else -> {}
                }
            }
        }
    }


    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Refreshes the shared instance on each display, so the poller settings read in onAdShown
        // come from the latest adapter object.
        loadInstance()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Reports the ad as not verified at load time, with the reason that validation happens at
        // display.
        adNetworkParams.eventsBridge?.onAdNotVerified(
            adNetworkParams.mediatorExtraData.adObject,
            AdFormat.INTERSTITIAL,
            AdSdk.MYTARGET,
            adNetworkParams.mediatorExtraData.placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            adNetworkParams.publisherEvents
        )
    }

    override fun onAdViewBound(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both the view and the mediator data no ad data is built, so adData keeps its
        // earlier value.
        if (adView == null || mediatorExtraData == null) return
        val displayActivities = features?.params?.displayActivityClassNameList
        adData = MyTargetMediationAd(
            adView,
            displayActivities,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            adNetworkParams.loadedAd as MyTargetMetaDataExtractor,
            eventBus
        )
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
        if (view != null) {
            startPolling(view)
        }
    }

    private fun startPolling(view: Any) {
        // Polling starts only when the shared instance carries poller settings; otherwise nothing
        // happens.
        instance?.webViewDynamicPoller?.let {
            DynamicPoller.start(
                PollerConfig(
                    initialDelayMS = it.initialDelayMS,
                    pollerTimeoutMS = it.timeoutMS,
                    multiplier = it.delayMultiplier,
                    scope = adNetworkParams.scope,
                    initTag = this::class.java.simpleName,
                    pollTag = this::class.java.simpleName
                ),
                finder = {
                    extractView<WebView>(
                        reflectionId = ReflectionId.MYTARGET_INTERSTITIAL_MRAID_WV,
                        type = WebView::class.java,
                        view = view,
                        defaultDepth = instance?.webView?.md
                    )
                },
                resultListener = { jsWrapperFlow.onWebViewAdLoaded(it) }
            )
        }
    }

    companion object {
        /**
         * Shared by every instance of this class and filled only by loadInstance; it stays null
         * until a MyTarget interstitial adapter object can be found.
         */
        private var instance: InterstitialMyTargetAdapter? = null

        fun loadInstance() {
            instance = AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL
            ) as? InterstitialMyTargetAdapter
        }

        /**
         * Runs once when the companion is first touched. That happens before createAdLoader builds
         * the player adapter, so createAdRequest gets whatever instance is current at that moment.
         */
        init {
            loadInstance()
        }

        fun createAdRequest(adNetworkParams: AdNetworkParams): ExoPlayerAdapter2 {
            return ExoPlayerAdapter2(
                instance,
                params = PlayerParams(
                    sdk = AdSdk.MYTARGET,
                    adFormat = AdFormat.INTERSTITIAL,
                    adMarkupType = AdDataType.MRAID,
                    scope = adNetworkParams.scope,
                    detachDataClassPath = ReflectionId.UNCACHEABLE,
                    playerExtractor = N_2.a(),
                    callback = N_2.c(),
                    initTag = MyTargetInterstitialAdapter2::class.java.name,
                    configOwner = PlayerConfigOwner.AD
                )
            )
        }

        fun createAdLoader(adNetworkParams: AdNetworkParams): Features2 {
            return Features2(
                params = FeatureParams2(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adNetwork = AdSdk.MYTARGET,
                    displayActivityClassNames = listOf("com.my.target.common.MyTargetActivity"),
                    adFormat = AdFormat.INTERSTITIAL,
                    initListener = adNetworkParams.mediatorExtraData.adSdk,
                    placementId = adNetworkParams.mediatorExtraData.placementId,
                    playerAdapter = createAdRequest(adNetworkParams)
                )
            )
        }
    }

}
