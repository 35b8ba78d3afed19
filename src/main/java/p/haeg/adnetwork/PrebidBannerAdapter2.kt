/*
 * Wraps a Prebid banner in the blocking-ad base class. The constructor builds banner feature
 * parameters from the mediator data and runs processBlock at once. processAd creates an AdLoadTask
 * from the in-app bidding data. onAdLoaded passes the bidding object to the base class and, when a
 * webview config exists, reflects into that object for the VAST WebView and hands it to the block
 * manager. Config and player lookups go through a PrebidConfigProvider, which is refreshed on
 * every detach.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter2(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(
        adNetworkParams,
        RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                listOf(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyInitListener(),
            )
        ),
        false
    ), PlayerConfigProvider {

    /**
     * The one source for the config store, the player config and refreshes, so all three see the
     * same state.
     */
    private val delegate = PrebidConfigProvider(adNetworkParams)

    init {

        // Runs the blocking pass at construction with the mediator data already at hand, so no
        // separate attach call is needed; the base class hands the extractor's bid data to its
        // session controller.
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)

    }

    override fun onAdShown(adNetworkView: Any?) {
    }

    override fun onDetach() {
        super.onDetach()
        // The refresh comes after the base detach, so the next ad reads fresh config.
        refreshBidder()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The base class receives this bidding object instead of the view that was passed in.
        val biddingObject = InAppBiddingHelper.getBiddingObject(getParams())
        super.onAdLoaded(biddingObject)
        getConfigOwnerStore().getWebViewConfig()?.let {
            // The callback runs only when extraction finds a WebView, and vastMD gives the path to
            // reach it.
            ReflectionHelper.extract(
                ReflectionId.PREBID_GAM_BANNER_VAST_WEBVIEW,
                WebView::class.java,
                biddingObject,
                it.vastMD,
                { adBlockManager.onWebViewAttached(it as WebView) })
        }
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return delegate.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun processAd(adNetworkView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without an in-app bidding object, adapter becomes null. The cast to
        // AdNetworkAdapter throws if loadedAd is of another type.
        adapter = getParams().inAppBidding?.let {
            AdLoadTask(
                it,
                null,
                getParams().adViewHolder as AdNetworkAdapter,
                mediatorExtraData,
                NativeAdType.NATIVE_BANNER_AD,
                getEventBus()
            )
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
    }


    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        return delegate.getConfigOwnerStore()
    }

    fun refreshBidder() {
        delegate.refresh()
    }
}
