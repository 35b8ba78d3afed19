/*
 * Wraps a mediated Prebid VAST interstitial for blocking-ad handling. init loads the interstitial
 * config before it builds the dialog extractor, because the extractor is given that config, and
 * then passes the ad reference to processBlock. processAd wraps the ad in an AdLoadTask stored in
 * adapter. onAdShown starts dialog extraction. destroy releases the playback helper and drops the
 * extractor, so later extractor calls do nothing.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidInterstitialAdapter5(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, buildAdData(adNetworkParams), false) {

    /**
     * Reassigning this in onAdPrepare does not change the reference the dialog extractor was given
     * in init.
     */
    private var interstitialConfig: InterstitialAdConfig2? = null
    private val playbackHelper = PlaybackHelper(adNetworkParams)
    /**
     * Nullable so destroy can drop it; every use goes through a safe call.
     */
    private var dialogExtractor: PrebidVastDialogExtractor?

    init {
        loadInterstitialConfig()

        dialogExtractor = PrebidVastDialogExtractor(
            adNetworkParams,
            interstitialConfig
        )

        processBlock(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null
        )
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val inAppBid = PrebidInAppBidding(adView)
        // Null when no features or params exist, and AdLoadTask receives it as is.
        val config = getFeatures()?.params?.displayActivityClassNameList
        // Hard cast: if loadedAd is not a AdNetworkAdapter, this throws ClassCastException.
        val adapter = getAdNetworkParams().adViewHolder as AdNetworkAdapter
        this.adapter = AdLoadTask(
            inAppBid,
            config,
            adapter,
            mediatorExtraData,
            NativeAdType.INTERSTITIAL_VAST,
            getEventBus()
        )
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        loadInterstitialConfig()
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    private fun loadInterstitialConfig() {
        // Hard cast: throws if AdapterManager returns null or an object of another type.
        interstitialConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.PREBID, AdFormat.INTERSTITIAL
        ) as InterstitialAdConfig2
    }

    override fun onAdShown(from: Any?) {
        // The ad object is copied from the mediator extra data before the displayed event, so
        // subscribers see it set.
        getAdNetworkParams().adObject = getAdNetworkParams().mediatorExtraData.adObject
        getEventBus().post(AdLifecycleEvent.ON_AD_DISPLAYED, from)
        dialogExtractor?.startExtraction(from)
    }

    override fun destroy() {
        super.destroy()
        // Playback is released after the superclass teardown and before the extractor's jobs are
        // cancelled.
        releasePlayback()
        dialogExtractor?.cancelJobs()
        dialogExtractor = null
    }

    override fun onAdActivityDisplayed(activity: Activity?) {

    }

    fun releasePlayback() = playbackHelper.dispose()

    companion object {
        // No display activity class names are given, and the player monitor uses the ExoPlayer
        // VAST reflection id.
        private fun buildAdData(adNetworkParams: AdNetworkParams): RewardedAdData = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                PlayerMuteMonitor(
                    PlayerParams(
                        AdSdk.PREBID,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER
                    )
                )
            )
        )
    }
}
