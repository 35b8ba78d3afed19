/*
 * Rewarded adapter for Prebid VAST creatives shown through GAM. The base class receives
 * FeaturesParams from buildAdData, and init immediately runs processBlock on the ad object.
 * processAd creates an AdLoadTask only when in-app bidding params are present. When the ad
 * activity appears, a DynamicPoller searches it for player views that match the configured package
 * keys and posts each result found on the event bus. Player and poller settings come from a
 * PrebidConfigProvider, which is refreshed on detach.
 */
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
 * buildAdData lives in the companion so it can be called in the superclass constructor arguments,
 * before the instance exists.
 */
class PrebidRewardedVastAdapter(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, RewardedAdData(buildAdData(adNetworkParams)), false),
    PlayerConfigProvider {
    /**
     * Declared above init, so it is already set when processBlock runs.
     */
    private val playerConfig: PrebidConfigProvider = PrebidConfigProvider(adNetworkParams)

    init {
        // This is called in init so the ad view exists before any callback; the base class hands
        // the extractor's bid data to its session controller.
        processBlock(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    private fun startDynamicPoller(activity: Activity?) {
        if (activity != null) {
            // Null when there is no Prebid VAST player config; it is passed to ViewFinder as is.
            val playerViewKeys =
                getPlayerConfig(
                    AdDataType.VAST,
                    PlayerConfigOwner.PREBID
                )?.playerViewPackageKeys?.toTypedArray()
            // Without a poller config the method returns and no polling starts.
            val pollerConfig = getConfigOwnerStore().getAdPollerConfig() ?: return
            val config = PollerConfig(
                pollerConfig.initialDelayMS,
                pollerConfig.timeoutMS,
                pollerConfig.delayMultiplier,
                getParams().scope,
                PrebidRewardedVastAdapter::class.java.name,
                "Google Prebid Exoplayer DynamicPoller"
            )
            // The first lambda runs on each poll, and exceptions are logged and treated as no
            // result. The second lambda posts ON_AD_PLAYER_DATA_READY only for a non-null result.
            DynamicPoller.create(config, {
                try {
                    ViewFinder.findViewByPackage(activity, playerViewKeys)
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    null
                }
            }, { playerResult: Any? ->
                playerResult?.let {
                    getEventBus().post(
                        AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it
                    )
                }
            })
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Starts after the base handling of the displayed activity.
        startDynamicPoller(activity)
    }

    override fun onDetach() {
        super.onDetach()
        // Refreshes the provider's config after the base detach.
        releasePlayer()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The base class gets the bidding object from params, while the WebView search below still
        // uses the original adNetworkView at the vastMD depth.
        super.onAdLoaded(InAppBiddingHelper.getBiddingObject(getParams()))
        getConfigOwnerStore().getWebViewConfig()?.let {
            ReflectionHelper.extract(
                ReflectionId.PREBID_GAM_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.vastMD,
                { webView -> adBlockManager.onWebViewAttached(webView as WebView) })
        }
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adLoadTask stays null when there is no in-app bidding. The cast throws if the markup
        // extractor is not a AdNetworkAdapter.
        adapter = getParams().inAppBidding?.let { inAppBidding ->
            val adUnits = getFeatures()?.params?.displayActivityClassNameList

            AdLoadTask(
                inAppBidding,
                adUnits,
                getParams().adViewHolder as AdNetworkAdapter,
                mediatorExtraData,
                NativeAdType.REWARDED_AD_VAST,
                getEventBus()
            )
        }
    }

    override fun onAdShown(view: Any?) {
        // A shown event is handled the same as a displayed event.
        onAdDisplayed(view)
    }

    fun releasePlayer() {
        playerConfig.refresh()
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 = playerConfig.getConfigOwnerStore()

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? = playerConfig.getPlayerConfig(adDataType, playerConfigOwner)

    private companion object {
        // Names Prebid as the SDK and AdActivity as the display activity. The player params
        // describe GAM rewarded VAST, with Prebid as the config owner.
        private fun buildAdData(adNetworkParams: AdNetworkParams): FeaturesParams {
            return FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf("com.google.android.gms.ads.AdActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                AdRequestWrapper(
                    PlayerParams(
                        AdSdk.GAM,
                        AdFormat.REWARDED,
                        AdDataType.VAST,
                        adNetworkParams.scope,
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
