/*
 * Wraps a PubMatic OpenWrap banner. The companion builds the OPEN_WRAP_DFP banner session data
 * that the base constructor needs, and init loads the ad from params. loadAd then swaps in an
 * OpenWrapDfpAdWrapper, and onAdLoaded hands the POBWebView inside the loaded view to adVerifier.
 * The WebView is first searched in the view tree, with reflection as a fallback.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.pubmatic.sdk.common.view.POBWebView

class PubmaticBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter2(
    adNetworkParams,
    createAdSession(adNetworkParams),
    false
) {

    init {
        // The base class binds the wrapper to its view controller, right after the view is
        // initialised.
        loadAdWithPlacement(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun loadAd(
        adNetworkView: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // Only rewraps when both the view and mediator data exist and the loaded ad is AdMetaDataExtractor;
        // otherwise the initial session data stays.
        if (adNetworkView != null && mediatorExtraData != null) {
            (getParams().adViewHolder as? AdMetaDataExtractor<Any>)?.let { contentData ->
                adData = OpenWrapDfpAdWrapper(
                    adNetworkView,
                    null,
                    AdFormat.BANNER,
                    mediatorExtraData,
                    contentData,
                    getEventBus()
                )
            }
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A ViewGroup holding a POBWebView goes straight to adVerifier. A ViewGroup without one,
        // or any non-ViewGroup view, goes to the reflection path.
        adNetworkView?.let {
            (it as? ViewGroup)?.let { group ->
                (ViewFinder.findViewByClassNameInTree(
                    group,
                    arrayOf("com.pubmatic.sdk.common.view.POBWebView")
                ) as? WebView)?.let { view ->
                    adVerifier.onWebViewAttached(view)
                } ?: attachPubmaticWebView(it)
            } ?: attachPubmaticWebView(it)
        }
    }

    private fun attachPubmaticWebView(adNetworkView: Any?) {
        // The reflection runs only when the POBWebView class exists; its callback passes null to
        // adVerifier when the extracted object is not a WebView.
        adNetworkView?.takeIf { ClassAvailability.isAvailable("com.pubmatic.sdk.common.view.POBWebView") }?.also {
            ReflectionHelper.extract(
                ReflectionId.UNCACHEABLE,
                POBWebView::class.java,
                it,
                0,
            ) { view ->
                adVerifier.onWebViewAttached(view as? WebView)
            }
        }
    }

    companion object {
        /**
         * Lives in the companion because its result is passed to the base constructor before the
         * instance exists; it uses an empty feature list and an EmptyInitListener.
         */
        fun createAdSession(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.OPEN_WRAP_DFP,
                listOf(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyInitListener()
            )
        )
    }
}
