package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidInterstitialAdapter5(adNetworkParams: AdNetworkParams) :
    BaseMediatedAdNetwork(adNetworkParams, buildAdData(adNetworkParams), false) {

    private var interstitialConfig: PrebidAdNetworkInterstitialConfig? = null
    private val playbackHelper = PlaybackHelper(adNetworkParams)
    private var dialogExtractor: PrebidVastDialogExtractor?

    init {
        // The config must be loaded before the extractor is built, because the extractor takes it
        // at construction. reload replaces interstitialConfig, but the extractor keeps the
        // instance it was given.
        loadInterstitialConfig()

        dialogExtractor = PrebidVastDialogExtractor(
            adNetworkParams,
            interstitialConfig
        )

        processAdObject(
            adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null
        )
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val inAppBid = PrebidInAppBidding(adView)
        val config = getAdData()?.params?.displayActivityClassNameList
        // Hard cast: if loadedAd is not a AdNetworkAdapter, this throws ClassCastException.
        val adapter = getAdNetworkParams().adViewHolder as AdNetworkAdapter
        adUnit = AdLoadTask(
            inAppBid,
            config,
            adapter,
            mediatorExtraData,
            adFormatType = NativeAdType.INTERSTITIAL_VAST,
            adSession = adSession
        )
    }

    override fun reload() {
        super.reload()
        loadInterstitialConfig()
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    private fun loadInterstitialConfig() {
        // Hard cast to a non-null type: a null or differently typed result from the provider
        // throws.
        interstitialConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.PREBID, AdFormat.INTERSTITIAL
        ) as PrebidAdNetworkInterstitialConfig
    }

    override fun onAdShown(from: Any?) {
        setAdObject(getAdNetworkParams().mediatorExtraData.adObject)
        getAdSession().post(AdLifecycleEvent.ON_AD_DISPLAYED, from)
        dialogExtractor?.startExtraction(from)
    }

    /**
     * Once the extractor is nulled, a later onAdShown no longer starts extraction.
     */
    override fun destroy() {
        super.destroy()
        releasePlayback()
        dialogExtractor?.cancelJobs()
        dialogExtractor = null
    }

    override fun onAdActivityDisplayed(activity: Activity?) {

    }

    fun releasePlayback() = playbackHelper.dispose()

    companion object {
        // This is in the companion because it is evaluated for the superclass constructor
        // arguments, before the instance exists. No display activity class names are supplied.
        private fun buildAdData(adNetworkParams: AdNetworkParams): RewardedAdData = RewardedAdData(
            FeaturesParams(
                adNetworkParams.scope,
                adNetworkParams.eventBus,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                PlayerConfigParams(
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
