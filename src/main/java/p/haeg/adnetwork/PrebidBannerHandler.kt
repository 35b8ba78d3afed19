/*
 * Adapts a Prebid banner to the base adapter. Construction reads the Prebid banner config and
 * starts loading with the ad reference and extra data. loadAd wraps the view in a
 * PrebidInAppBidding load task. When the config has a web view entry, onAdLoaded extracts the
 * MRAID WebView by reflection and passes it to the ad verifier.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidBannerHandler(adNetworkParams: AdNetworkParams) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(FeaturesParams(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.PREBID, emptyList(), AdFormat.BANNER, adNetworkParams.mediatorExtraData.adSdk, adNetworkParams.mediatorExtraData.placementId, EmptyInitListener())),
    false
) {

    private var bannerConfig: BannerConfig? = null

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        adData = AdLoadTask(
            PrebidInAppBidding(adView),
            null,
            getParams().adViewHolder as AdNetworkAdapter,
            mediatorExtraData,
            null,
            getEventBus()
        )
    }

    override fun release() {
        loadBannerConfig()
    }

    init {
        // The config is read before the load starts, so it is in place whenever onAdLoaded reads
        // it.
        loadBannerConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        bannerConfig?.wvConfig?.let {
            ReflectionHelper.extract(
                ReflectionId.PREBID_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.md
            ).let { view ->
                adVerifier.onWebViewAttached(view)
            }

        }
    }


    private fun loadBannerConfig() {
        // A config of another type throws ClassCastException; a null result leaves the config
        // null.
        bannerConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.PREBID, AdFormat.BANNER) as BannerConfig?
    }

}
