package p.haeg.adnetwork

import android.view.View
import android.webkit.WebView
import com.adsbynimbus.render.NimbusAdView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter2(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(
        adNetworkParams,
        Features2(
            params = FeatureParams2(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.NIMBUS,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyInitListener()
            )
        ),
        false
    ) {

    init {
        bindAdView(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            dataEnrichmentAdapter = FileUrlDataEnricher()
        )
        // Config is read here and read again on each display, so the lookup depths follow the
        // current adapter object.
        loadConfig()
        adTracker.onRevenueExtracted(adNetworkParams.loadedAd?.getAdViewData())
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        loadConfig()
    }

    override fun onAdViewBound(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Wrapper data exists only for in-app bidding ads; in every other case adData is cleared
        // to null.
        adData = if (getAdNetworkParams().inAppBidding != null) NimbusBannerWrapper(
            getAdNetworkParams().inAppBidding,
            getAdNetworkParams().loadedAd as NimbusMetaDataExtractor,
            mediatorExtraData,
            null,
            getEventBus()
        ) else null
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // Tries the Nimbus view first. If no web view comes back, it falls back to a direct
        // reflective WebView search with a deeper default depth.
        resolveAdView(adView) { resolvedWebView ->
            if (resolvedWebView != null) {
                jsWrapperFlow.onWebViewAdLoaded(resolvedWebView)
            } else {
                loadBannerView(adView, jsWrapperFlow::onWebViewAdLoaded)
            }
        }
    }


    var adConfig: NimbusBannerAdapter? = null

    private fun loadConfig() {
        adConfig =
            AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.NIMBUS,
                AdFormat.BANNER
            ) as? NimbusBannerAdapter
    }

    private fun resolveAdView(adNetworkView: Any?, onLoaded: (WebView?) -> Unit) {
        // The check by class name keeps the NimbusAdView reference off the path when that class is
        // not on the classpath.
        if (!ClassAvailability.isAvailable("com.adsbynimbus.render.NimbusAdView")) {
            onLoaded(null)
        } else {

            val adResolverResolved = NimbusAdResolver.findNimbusView(adNetworkView as? View)
            // The resolver result takes priority. Reflective extraction falls back to a depth of 3
            // when no config depth is set.
            val defaultView = adResolverResolved ?: extractView<NimbusAdView>(
                type = NimbusAdView::class.java,
                view = adNetworkView,
                defaultDepth = adConfig?.getConfig()?.md ?: 3
            )

            onLoaded(findWebView(defaultView))
        }
    }

    private fun loadBannerView(adNetworkView: Any?, onLoaded: (WebView?) -> Unit) {
        extractView<WebView>(
            reflectionId = ReflectionId.NIMBUS_MRAID_BANNER_WV,
            type = WebView::class.java,
            view = adNetworkView,
            defaultDepth = adConfig?.getGenericConfig()?.md ?: 10
        ) { view ->
            onLoaded(view)
        }
    }

}
