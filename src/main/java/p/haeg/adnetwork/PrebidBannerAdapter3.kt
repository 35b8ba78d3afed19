/*
 * Sets up a Prebid banner for blocking checks with VAST player settings and an empty display
 * activity list. processAd wraps the ad in an AdLoadTask, and the first onAdShown posts
 * ON_AD_PLAYER_DATA_READY. destroy stops the helper's extraction and resets the shown flag.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean

class PrebidBannerAdapter3(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, createFeatures(adNetworkParams = adNetworkParams), false) {

    private val adShown = AtomicBoolean(false)
    /**
     * Declared before init, so this helper and adShown already exist when processBlock runs.
     */
    private var bannerHelper: ExoPlayerAdapter? = ExoPlayerAdapter(
        getEventBus(),
        PlayerParams(
            AdSdk.PREBID,
            AdFormat.BANNER,
            AdDataType.VAST,
            adNetworkParams.scope,
            ReflectionId.UNCACHEABLE,
        )
    )

    init {
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun processAd(adRef: Any?, mediatorExtraData: MediatorExtraData?) {
        // adViewHolder must be an AdNetworkAdapter: the hard cast throws otherwise, and adRef is
        // passed on even when null.
        adapter = AdLoadTask(
            PrebidInAppBidding(adRef),
            null,
            getParams().adViewHolder as AdNetworkAdapter,
            mediatorExtraData,
            NativeAdType.NATIVE_BANNER_AD,
            getEventBus()
        )
    }

    override fun onAdShown(view: Any?) {
        // After the flag is set, further calls post nothing until destroy clears it.
        if (adShown.get()) return
        adShown.set(true)
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, view)
    }

    override fun destroy() {
        super.destroy()
        // Nulling the helper after stopping it lets repeated destroy calls skip it.
        bannerHelper?.stopExtraction()
        bannerHelper = null
        adShown.set(false)
    }

    companion object {
        private fun createFeatures(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                PlayerMuteMonitor(
                    PlayerParams(
                        AdSdk.PREBID,
                        AdFormat.BANNER,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        ReflectionId.UNCACHEABLE,
                    )
                )
            )
        )
    }

}
