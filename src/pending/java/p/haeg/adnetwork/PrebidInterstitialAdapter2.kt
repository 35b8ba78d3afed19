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

/**
 * Interstitial adapter for Prebid VAST video. Scanning is disabled, and blocking is driven by the
 * bid data that processAd wraps in a BlockAction.
 */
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

    init {
        // This runs after the property initializers above, so playerConfigProvider and videoHelper
        // already exist when processing starts.
        processAdNetworkParams(adNetworkParams.adObject, adNetworkParams.mediatorExtraData, null)
    }

    companion object {
        private fun createRewardedAdData(
            adNetworkParams: AdNetworkParams,
            reflectionParams: PrebidMediationRefIdParams,
        ): RewardedAdData {
            // The player config is tagged as a VAST interstitial owned by PREBID, with the
            // reflection root adRef as parent. getPlayerConfig later looks up by that same type
            // and owner pair.
            val dataConfig = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.getPlacementId(),
                PlayerConfigParams(
                    playerParams = PlayerParams(
                        adNetworkParams.mediatorExtraData.adSdk,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        reflectionParams.adRef,
                        PlayerConfigOwner.PREBID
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

    override fun release() {
        super.release()
        cleanupPlayerConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        // The display is not held back waiting for a verification result.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no WebView config in the store, no lookup is made and callback2 is never called for
        // this ad.
        getConfigOwnerStore().getWebViewConfig()?.let { refConfig ->
            ReflectionHelper.findObject<WebView>(
                reflectionParams.webView,
                WebView::class.java, adNetworkView, refConfig.vastMD
            ) { webView ->
                callback2.onResult(webView)
            }
        }
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // When there is no bidding data, adBlockManager becomes null, which replaces any earlier
        // value.
        adBlockManager = adRef.getBidding()?.let {
            BlockAction(
                bidding = it,
                rewardedAdData?.dataConfig?.activityClassNames,
                (adRef.getAdInfo() as AdNetworkAdapter),
                mediatorExtraData = mediatorExtraData,
                nativeAdType = NativeAdType.INTERSTITIAL_VAST,
                eventBus = getEventBus()
            )
        }
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        return playerConfigProvider.getConfigOwnerStore()
    }

    override fun onAdShown(adNetworkView: Any?) {
        // The retry count is set from the ad data before the displayed event is posted, so
        // listeners see the updated count.
        setRetryCount(adRef.getAdDetails().getAdData())
        getEventBus().post(AdLifecycleEvent.ON_AD_DISPLAYED, adNetworkView)
        // The class is checked by name first, so referencing InterstitialVideo cannot fail on apps
        // built without the Prebid rendering module.
        if (ClassAvailability.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            getConfigOwnerStore().getDialogConfig()?.let { refConfig ->
                ReflectionHelper.extract(
                    ref = reflectionParams.androidDialog,
                    InterstitialVideo::class.java,
                    requestBaseObjRef = adNetworkView,
                    innerClassName = refConfig.vastMD
                ) { video ->
                    onVideoReady(refConfig, video)
                }
            }
        }
    }

    /**
     * Prebid interstitials need no activity-level handling.
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
    }

    private fun onVideoReady(
        refConfig: RefGenericConfigAdNetworksDetails,
        video: InterstitialVideo?
    ) {
        // A failed reflective lookup can yield null, and in that case neither event is posted.
        if (video == null) return
        // The player-data event is posted before the dialog event, and both carry the same video
        // object.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, video)
        getEventBus().post(AdLifecycleEvent.ON_AD_DIALOG_DISPLAYED, video)
    }

    override fun onDetach() {
        super.onDetach()
        // The video helper is released on detach, while the player config is kept until release().
        cleanupVideo()
    }

    private fun cleanupVideo() {
        videoHelper.release()
    }

    private fun cleanupPlayerConfig() {
        playerConfigProvider.release()
    }
}
