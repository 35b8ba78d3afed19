package p.haeg.adnetwork

import android.view.View
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * The banner adapter for markup that no network-specific adapter reads (MRAID/HTML). The banner
 * factory that builds it has set the network's extractor in the params, which tells the network
 * and so its banner wrapper; the WebView in the banner's view goes to the session controller.
 */
internal class DefaultAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            networkOf(adNetworkParams.adViewHolder),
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
        // The load runs during construction, with no enricher, unlike the interstitial adapter.
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun loadAd(adObject: Any?, adInfo2: MediatorExtraData?) {
        // A missing ad or missing ad info leaves adData unset.
        if (adObject == null || adInfo2 == null) return
        // The same holder picks the wrapper: a Facebook extractor gives FacebookBannerAd, and any
        // other holder, or null, gives AdMobAdWrapper.
        val extractor = getParams().adViewHolder as? AdMetaDataExtractor<Any>
        adData = when (networkOf(extractor)) {
            AdSdk.FACEBOOK -> FacebookBannerAd(adObject, adInfo2, extractor)
            else -> AdMobAdWrapper(adObject, adInfo2, getParams().isBlocked, extractor)
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Done after the base handling. A network view that is not a View, or holds no WebView, is
        // skipped.
        WebUtils.findWebView(adNetworkView as? View)?.let { adVerifier.onWebViewAttached(it) }
    }

    companion object {
        /** Facebook's banner factory sets one of its two extractors; AdMob's sets its own. */
        private fun networkOf(extractor: AdViewHolder<*>?): AdSdk =
            if (extractor is FacebookBannerAdapter3 || extractor is FacebookNativeJsonAd) AdSdk.FACEBOOK else AdSdk.ADMOB
    }
}
