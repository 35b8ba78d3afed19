package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Nimbus banner adapter that never waits for verification and takes the WebView from the Nimbus
 * response by reflection.
 */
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
        setUpAd(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
        // Attaches the ad view data from the metadata extractor, if there is one, to the
        // verification session.
        verificationSession.attach(adNetworkParams.metaDataExtractor?.adViewData)
    }

    /**
     * Left empty on purpose: banners need no shown-time work here.
     */
    override fun onAdShown(adNetworkView: Any?) {
    }

    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adNetworkView: Any?) {
        // Nothing is done on load until the handler holds an ad, and the parent is given that ad,
        // not the passed view.
        adNetworkViewHolder.adInHandler ?: return
        super.onAdLoaded(adNetworkViewHolder.adInHandler)
        // Looks for a WebView field on the Nimbus response, up to 10 levels deep, and hands it to
        // the block manager.
        ReflectionHelper.withField(
            WebView::class.java,
            NimbusAdResolver.getNimbusResponseFromParams(adNetworkViewHolder),
            10,
            adBlockManager::onWebViewExtracted
        )
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The adapter becomes null when no ad is in the handler; the cast throws for a non-Nimbus
        // extractor.
        this.adapter = adNetworkViewHolder.adInHandler?.let { inHandler ->
            NimbusBannerWrapper(
                inHandler,
                adNetworkViewHolder.metaDataExtractor as NimbusMetaDataExtractor,
                mediatorExtraData,
                NativeAdType.NATIVE_BANNER_AD,
                getEventBus()
            )
        }
    }
}
