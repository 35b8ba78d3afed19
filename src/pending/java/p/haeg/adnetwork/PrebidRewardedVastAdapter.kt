package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * The ad data is built in the companion because it must exist before the superclass constructor
 * runs.
 */
class PrebidRewardedVastAdapter(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, RewardedAdData(buildAdData(adNetworkParams)), false),
    PlayerConfigProvider {
    private val playerConfig: PrebidConfigProvider = PrebidConfigProvider(adNetworkParams)

    init {
        // This is called in init so the ad view exists before its callback is set on the next
        // line.
        activateAdView(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
        adView.setCallback(adNetworkParams.adMarkupExtractor?.callback)
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    /**
     * With no activity there is nothing to search, so no poller starts.
     */
    private fun startDynamicPoller(activity: Activity?) {
        if (activity != null) {
            val playerViewKeys =
                getPlayerConfig(
                    AdDataType.VAST,
                    PlayerConfigOwner.PREBID
                )?.playerViewPackageKeys?.toTypedArray()
            // With no poller settings in the Prebid config, polling is skipped entirely.
            val pollerConfig = getConfigOwnerStore().pollerConfig ?: return
            val config = PollerConfig(
                pollerConfig.initialDelayMS,
                pollerConfig.timeoutMS,
                pollerConfig.delayMultiplier,
                getParams().coroutineScope,
                PrebidRewardedVastAdapter::class.java.name,
                "Google Prebid Exoplayer DynamicPoller"
            )
            // Each attempt looks for a player view from the configured packages. Errors are
            // reported rather than thrown, so a failed lookup does not end the poller from inside.
            DynamicPoller.start(config, {
                try {
                    ViewFinder.findViewByPackage(activity, playerViewKeys)
                } catch (e: Exception) {
                    ExceptionReporter.report(e)
                }
            }, { playerResult: Any? ->
                playerResult?.let {
                    adContext.onPlayerDataReady(
                        AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it
                    )
                }
            })
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        startDynamicPoller(activity)
    }

    override fun onDetach() {
        super.onDetach()
        releasePlayer()
    }

    /**
     * The superclass gets the Prebid tracking object, not the view; the view is used only for the
     * WebView search below.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(TrackingHelper.getPrebidObject(getParams()))
        getConfigOwnerStore().webViewConfig?.let {
            ReflectionHelper.extract(
                ReflectionId.PREBID_GAM_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.vastMD,
                { webView -> webViewController.onWebViewFound(webView as WebView) })
        }
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adLoadTask stays null when there is no in-app bidding. The cast throws if the markup
        // extractor is not a AdNetworkAdapter.
        adLoadTask = getParams().inAppBidding?.let { inAppBidding ->
            val adUnits = getRewardedAdData()?.adDataConfig?.adUnitIds

            AdLoadTask(
                inAppBidding,
                adUnits,
                getParams().adMarkupExtractor as AdNetworkAdapter,
                mediatorExtraData,
                NativeAdType.REWARDED_AD_VAST,
                adContext
            )
        }
    }

    override fun onAdShown(view: Any?) {
        onAdDisplayed(view)
    }

    /**
     * This is called from onDetach so the player config is released when the ad view detaches.
     */
    fun releasePlayer() {
        playerConfig.release()
    }

    override fun getConfigOwnerStore(): PrebidConfig = playerConfig.getConfigOwnerStore()

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? = playerConfig.getPlayerConfig(adDataType, playerConfigOwner)

    private companion object {
        private fun buildAdData(adNetworkParams: AdNetworkParams): FeaturesParams {
            return FeaturesParams(
                adNetworkParams.adContext,
                adNetworkParams.coroutineScope,
                AdSdk.PREBID,
                listOf("com.google.android.gms.ads.AdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                RequestWrapper(
                    PlayerParams(
                        AdSdk.GAM,
                        AdFormat.REWARDED,
                        AdDataType.VAST,
                        adNetworkParams.coroutineScope,
                        ReflectionId.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK,
                        N_2.a(),
                        N_2.c(),
                        ReflectionId.GAM_PREBID_REWARDED_VAST_AUDIO_TRACK.toString(),
                        PlayerConfigOwner.PREBID
                    )
                )
            )
        }
    }

}
