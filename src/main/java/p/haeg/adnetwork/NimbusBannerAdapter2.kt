/*
 * Sets up a Nimbus banner with an empty activity list and an EmptyInitListener, then starts
 * loading with a FileUrlDataEnricher. loadAd builds the wrapper from in-app bidding data. Once the
 * ad has loaded, the adapter looks for the WebView in two stages: first through a NimbusAdView
 * lookup, then through a reflective fallback. Whatever either stage finds goes to adVerifier.
 */
package p.haeg.adnetwork

import android.view.View
import android.webkit.WebView
import com.adsbynimbus.render.NimbusAdView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter2(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(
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
                EmptyInitListener()
            )
        ),
        false
    ) {

    /**
     * Held by each adapter object; while it is null, the lookups use depths 3 and 10.
     */
    var adConfig: NimbusBannerAdapter? = null

    init {
        loadAdWithPlacement(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            FileUrlDataEnricher()
        )
        // Config is read here and read again on each display, so the lookup depths follow the
        // current adapter object; the base class hands the extractor's bid data to its controllers.
        loadConfig()
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        loadConfig()
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without in-app bidding data, adData is set to null and any earlier value is lost.
        adData = getAdNetworkParams().inAppBidding?.let {
            NimbusBannerWrapper(
                it,
                getAdNetworkParams().adViewHolder as NimbusBidAdapter,
                mediatorExtraData,
                null,
                getEventBus()
            )
        }
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // resolveAdView calls this callback before it returns.
        resolveAdView(adView) { resolvedWebView ->
            if (resolvedWebView != null) {
                adVerifier.onWebViewAttached(resolvedWebView)
            } else {
                // The fallback result may itself be null, and it is passed to onWebViewAttached
                // unchanged.
                loadBannerView(adView, adVerifier::onWebViewAttached)
            }
        }
    }


    private fun loadConfig() {
        adConfig =
            AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.NIMBUS,
                AdFormat.BANNER
            ) as? NimbusBannerAdapter
    }

    private fun resolveAdView(adNetworkView: Any?, onLoaded: (WebView?) -> Unit) {
        // This check keeps the else branch, which names NimbusAdView, from running when that class
        // is absent.
        if (!ClassAvailability.isAvailable("com.adsbynimbus.render.NimbusAdView")) {
            onLoaded(null)
        } else {

            // The reflective extraction runs only when the resolver returns null.
            val adResolverResolved = NimbusAdResolver.findNimbusView(adNetworkView as? View)
            val defaultView = adResolverResolved ?: ReflectionHelper.extract(
                NimbusAdView::class.java,
                adNetworkView,
                adConfig?.navigationConfig?.md ?: 3
            )

            onLoaded(WebUtils.findWebView(defaultView as? View))
        }
    }

    private fun loadBannerView(adNetworkView: Any?, onLoaded: (WebView?) -> Unit) {
        // Uses the webViewConfig depth, or 10 when the config or its field is missing.
        onLoaded(ReflectionHelper.extract(
            ReflectionId.NIMBUS_MRAID_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            adConfig?.webViewConfig?.md ?: 10
        ))
    }

}
