/*
 * Runs a Nimbus banner through the blocking base class, with an empty activity class list and an
 * EmptyInitListener. The constructor calls processBlock, and processAd builds a
 * NimbusBannerWrapper from the in-app bidding object. onAdLoaded extracts a WebView from the
 * Nimbus response by reflection and hands it to adBlockManager. The verification status is always
 * DO_NOT_WAIT.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class NimbusBannerAdapter3(
    adNetworkParams: AdNetworkParams
) : AbstractBlockingAd(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.NIMBUS,
            emptyList(),
            AdFormat.BANNER,
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyInitListener(),
        )
    ),
    false
) {

    init {
        // The base class hands the extractor's bid data (AdNetworkParams.adViewHolder) to its
        // session controller.
        processBlock(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    /**
     * Left empty, so showing the ad triggers nothing here.
     */
    override fun onAdShown(adNetworkView: Any?) {
    }

    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        // Without an in-app bidding object nothing runs, not even the base handling; with one,
        // that object replaces the view passed in.
        getParams().inAppBidding ?: return
        super.onAdLoaded(getParams().inAppBidding)
        // A null extraction result is skipped, so onWebViewAttached is only called with a WebView.
        ReflectionHelper.extract(
            WebView::class.java,
            NimbusAdResolver.getNimbusResponseFromParams(getParams()),
            10
        )?.let(adBlockManager::onWebViewAttached)
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adapter becomes null when there is no in-app bidding object; the cast to
        // NimbusBidAdapter is unchecked and throws for any other holder type.
        this.adapter = getParams().inAppBidding?.let { inHandler ->
            NimbusBannerWrapper(
                inHandler,
                getParams().adViewHolder as NimbusBidAdapter,
                mediatorExtraData,
                NativeAdType.NATIVE_BANNER_AD,
                getEventBus()
            )
        }
    }
}
