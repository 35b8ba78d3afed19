/*
 * Sets up a MyTarget interstitial on top of the base adapter. The companion builds the loader and
 * its player request from a config object that all adapter objects share. The constructor then
 * starts loading. The display and shown callbacks refresh that config, post player data for video
 * creatives and start polling for the ad's WebView. The companion's init block fills the shared
 * config when the class is first initialized, so it is set before the first constructor argument
 * calls createAdLoader.
 */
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
        loadAdWithPlacement(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        if (activity != null) {
            // The safe cast yields null when adData is missing or holds another extractor type.
            val metaDataExtractor = adData?.extractor as? MyTargetMetaDataExtractor
            // The let runs on the possibly null platform, so a missing extractor reaches the when
            // as null and takes the empty else branch.
            metaDataExtractor?.platform.let { data ->
                when (data) {
                    // Only the VIDEO creative type posts the player data event, with that same
                    // type value as its payload.
                    CreativeType3.VIDEO ->
                        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, data)

                    else -> {}
                }
            }
        }
    }


    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Refreshes the shared config after every display, so later constructions and poll
        // attempts read the newest object.
        loadInstance()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Reports the ad as unverified as soon as it loads, giving AD_VALIDATED_ON_DISPLAY as the
        // reason.
        getParams().eventsBridge?.onAdNotVerified(
            getParams().mediatorExtraData.adObject,
            AdFormat.INTERSTITIAL,
            AdSdk.MYTARGET,
            getParams().mediatorExtraData.placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            getParams().publisherEventsBridge
        )
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // A missing view or missing extra data leaves adData as it was.
        if (adView == null || mediatorExtraData == null) return
        val displayActivities = getActivityClassNameList()
        // The unchecked cast of adViewHolder throws ClassCastException if the holder is not a
        // MyTargetMetaDataExtractor.
        adData = MyTargetMediationAd(
            adView,
            displayActivities,
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            getParams().adViewHolder as MyTargetMetaDataExtractor,
            getEventBus()
        )
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
        if (view != null) {
            startPolling(view)
        }
    }

    private fun startPolling(view: Any) {
        // If the config or its poller settings are null, no poller is created and this path never
        // reports a WebView.
        instance?.webViewDynamicPoller?.let {
            DynamicPoller.create(
                PollerConfig(
                    initialDelayMS = it.initialDelayMS,
                    maxDurationMS = it.timeoutMS,
                    delayMultiplier = it.delayMultiplier,
                    coroutineScope = getParams().scope,
                    sharedPrefKeyForStats = this::class.java.simpleName,
                    description = this::class.java.simpleName
                ),
                {
                    // This lambda reads the companion config on each poll attempt, so a refresh
                    // made during polling changes the depth that later attempts pass.
                    ReflectionHelper.extract(
                        ReflectionId.MYTARGET_INTERSTITIAL_MRAID_WV,
                        WebView::class.java,
                        view,
                        instance?.webView?.md
                    )
                },
                { adVerifier.onWebViewAttached(it) }
            )
        }
    }

    companion object {
        /**
         * Shared by every adapter object; it stays null when the lookup returns something other
         * than InterstitialConfig6.
         */
        private var instance: InterstitialConfig6? = null

        fun loadInstance() {
            instance = AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL
            ) as? InterstitialConfig6
        }

        init {
            loadInstance()
        }

        /**
         * Passes the config as it stands at call time, which may be null.
         */
        internal fun createAdRequest(adNetworkParams: AdNetworkParams): ExoPlayerAdapter2 {
            return ExoPlayerAdapter2(
                instance,
                PlayerParams(
                    AdSdk.MYTARGET,
                    AdFormat.INTERSTITIAL,
                    AdDataType.MRAID,
                    adNetworkParams.scope,
                    ReflectionId.UNCACHEABLE,
                    N_2.a(),
                    N_2.c(),
                    MyTargetInterstitialAdapter2::class.java.name,
                    PlayerConfigOwner.AD
                )
            )
        }

        fun createAdLoader(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MYTARGET,
                    listOf("com.my.target.common.MyTargetActivity"),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createAdRequest(adNetworkParams)
                )
            )
        }
    }

}
