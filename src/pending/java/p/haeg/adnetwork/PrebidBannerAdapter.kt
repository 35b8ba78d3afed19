package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Banner adapter for Prebid ads; config and player lookups are forwarded to a PrebidConfigProvider
 * built from the same params.
 */
internal class PrebidBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2<AdLoadTask, AdNetworkConfig2?, Any?, Any?>(
        adNetworkParams = adNetworkParams,
        features = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                adTypes = emptyList(),
                adFormat = AdFormat.BANNER,
                mediatorAdSdk = adNetworkParams.mediatorExtraData.adSdk,
                placementId = adNetworkParams.mediatorExtraData.placementId,
                initListener = EmptyInitListener(),
            )
        ),
        useRefreshHandler = false
    ), PlayerConfigProvider {

    val delegate = PrebidConfigProvider(adNetworkParams)

    /**
     * Each display triggers a delegate refresh after the base handling runs.
     */
    override fun onAdDisplayed() {
        super.onAdDisplayed()
        reloadAd()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // With no webViewConfig the WebView lookup is skipped and the verifier never gets a
        // WebView.
        getConfigOwnerStore().webViewConfig?.let {
            ReflectionHelper.extract(ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW, WebView::class.java, adNetworkView, it.md) { webView ->
                adVerifier.onWebViewAttached(webView)
            }
        }
    }

    override fun loadWithMediatorData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // With no inAppBidding adData becomes null; loadedAd must be a PrebidMetaDataExtractor or
        // this cast throws.
        adData = adNetworkParams.inAppBidding?.let { AdLoadTask(it, null, adNetworkParams.loadedAd as PrebidMetaDataExtractor, mediatorExtraData, null, eventBus) }
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        return delegate.getConfigOwnerStore()
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return delegate.getPlayerConfig(adDataType,playerConfigOwner)
    }

    fun reloadAd() {
        delegate.refresh()
    }

    /**
     * Loads as soon as the adapter is built, then reports revenue; a null loadedAd passes null to
     * the tracker.
     */
    init {
        loadAd(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, LoadOptions())
        adTracker.onRevenueExtracted(adNetworkParams.loadedAd?.adViewData)
    }

}
