/*
 * Adapts Prebid interstitial VAST ads to the blocking ad flow. Construction builds feature data
 * with a player mute monitor for the ExoPlayer reflection id, then processes the initial ad object
 * at once. On load, a WebView found by reflection goes to the block manager. On show, the
 * displayed event is posted and, if Prebid's InterstitialVideo class exists, the video is pulled
 * out by reflection to post player-data and dialog events. Player and WebView configs come from a
 * Prebid config provider, which is refreshed on release, while the playback helper is disposed on
 * detach.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidInterstitialAdapter2(
    adNetworkParams: AdNetworkParams,
    private val reflectionParams: PrebidMediationRefIdParams,
) : AbstractBlockingAd(
    adNetworkParams,
    createRewardedAdData(adNetworkParams, reflectionParams),
    false
), PlayerConfigProvider {

    private val playerConfigProvider = PrebidConfigProvider(adNetworkParams)
    private val videoHelper = PlaybackHelper(adNetworkParams)

    /**
     * This block comes after the two helper fields, so any override reached from processBlock
     * finds playerConfigProvider and videoHelper already set.
     */
    init {
        processBlock(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    companion object {
        /**
         * Lives in the companion because it runs as a superclass constructor argument, before any
         * instance field exists. The format is fixed to INTERSTITIAL and the data type to VAST,
         * while the mediating SDK and placement come from the mediator data.
         */
        private fun createRewardedAdData(
            adNetworkParams: AdNetworkParams,
            reflectionParams: PrebidMediationRefIdParams,
        ): RewardedAdData {
            val dataConfig = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.getPlacementId(),
                PlayerMuteMonitor(
                    PlayerParams(
                        adNetworkParams.mediatorExtraData.adSdk,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        reflectionParams.exoPlayer,
                        playerConfigOwner = PlayerConfigOwner.PREBID
                    )
                )
            )
            return RewardedAdData(dataConfig)
        }
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)
    }

    /**
     * Superclass release runs first, then the config provider is refreshed.
     */
    override fun release() {
        super.release()
        cleanupPlayerConfig()
    }

    /**
     * This adapter always reports DO_NOT_WAIT.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no WebView config in the store, no lookup is made and no WebView reaches the block
        // manager for this ad.
        getConfigOwnerStore().getWebViewConfig()?.let { refConfig ->
            ReflectionHelper.findObject(
                reflectionParams.webView,
                WebView::class.java, adNetworkView, refConfig.vastMD
            )?.let { webView ->
                adBlockManager.onWebViewAttached(webView)
            }
        }
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // When there is no bidding data, adapter becomes null, which replaces any earlier value.
        adapter = getParams().inAppBidding?.let {
            AdLoadTask(
                it,
                getFeatures()?.params?.displayActivityClassNameList,
                (getParams().adViewHolder as AdNetworkAdapter),
                mediatorExtraData,
                NativeAdType.INTERSTITIAL_VAST,
                getEventBus()
            )
        }
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        return playerConfigProvider.getConfigOwnerStore()
    }

    override fun onAdShown(adNetworkView: Any?) {
        // The ad object is set from the mediator data before the displayed event is posted, so
        // listeners see it.
        getParams().adObject = getParams().mediatorExtraData.adObject
        getEventBus().post(AdLifecycleEvent.ON_AD_DISPLAYED, adNetworkView)
        // Reflection into InterstitialVideo is only tried when that class loads. Without a dialog
        // config, nothing more happens after the displayed event.
        if (ClassAvailability.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            getConfigOwnerStore().getAdDialogConfig()?.let { refConfig ->
                ReflectionHelper.extract(
                    reflectionParams.androidDialog,
                    InterstitialVideo::class.java,
                    adNetworkView,
                    refConfig.vastMD
                ) { video ->
                    onVideoReady(refConfig, video as? InterstitialVideo)
                }
            }
        }
    }

    /**
     * Activity display events are ignored by this adapter.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
    }

    private fun onVideoReady(
        refConfig: RefGenericConfigAdNetworksDetails,
        video: InterstitialVideo?
    ) {
        // A null video, including an extracted object that is not an InterstitialVideo, stops here
        // and no event is posted. Otherwise player data ready is posted before dialog displayed.
        if (video == null) return
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, video)
        getEventBus().post(AdLifecycleEvent.ON_AD_DIALOG_DISPLAYED, video)
    }

    /**
     * Only the playback helper is disposed here; the player config is refreshed in release
     * instead.
     */
    override fun onDetach() {
        super.onDetach()
        cleanupVideo()
    }

    private fun cleanupVideo() {
        videoHelper.dispose()
    }

    private fun cleanupPlayerConfig() {
        playerConfigProvider.refresh()
    }
}
