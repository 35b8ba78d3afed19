package p.haeg.adnetwork

import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.pubmatic.sdk.common.view.POBWebView

/**
 * Session is reusable, and the ad data starts as a banner session that onAdViewReady replaces once
 * a view arrives.
 */
class PubmaticBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : MediatedAdNetwork(
    params = adNetworkParams,
    oneTimeUseSession = false,
    adData = createAdSession(adNetworkParams)
) {

    init {
        initAdView(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
        // The save event goes out once per adapter, right after the view is initialised.
        adTracker.sendSaveEvent(adNetworkParams.loadedAd?.adapter)
    }

    override fun onAdViewReady(
        adNetworkView: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // Only rewraps when both the view and mediator data exist and the loaded ad is AdMetaDataExtractor;
        // otherwise the initial session data stays.
        if (adNetworkView != null && mediatorExtraData != null) {
            (params.loadedAd as? AdMetaDataExtractor<*>)?.let { contentData ->
                adData = OpenWrapDfpAdWrapper(
                    dfpAdView = adNetworkView,
                    playerInfo = null,
                    format = AdFormat.BANNER,
                    mediatorExtraData = mediatorExtraData,
                    contentData = contentData,
                    adNetworkParams = adSessionParams()
                )
            }
        }
    }

    /**
     * Looks for the web view inside the view tree first; if the view is not a ViewGroup or none is
     * found, it tries the view object itself by reflection.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        adNetworkView?.let {
            (it as? ViewGroup)?.let { group ->
                (ViewFinder.findViewByClassNameInTree(
                    grp = group,
                    targetClassNames = arrayOf("com.pubmatic.sdk.common.view.POBWebView")
                ) as? WebView)?.let { view ->
                    adVerifier.onWebViewAttached(view)
                } ?: attachPubmaticWebView(it)
            } ?: attachPubmaticWebView(it)
        }
    }

    private fun attachPubmaticWebView(adNetworkView: Any?) {
        // Depth 0 checks only the given object, not its fields.
        adNetworkView?.takeIf { ClassAvailability.isAvailable("com.pubmatic.sdk.common.view.POBWebView") }?.also {
            ReflectionHelper.invokeOn(
                cls = POBWebView::class.java,
                obj = it,
                maxRecursionDepth = 0,
            ) { view ->
                adVerifier.onWebViewAttached(view)
            }
        }
    }

    companion object {
        fun createAdSession(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.OPEN_WRAP_DFP,
                adView = listOf(),
                adFormat = AdFormat.BANNER,
                adMediationNetworkSdk = adNetworkParams.mediatorExtraData.adSdk,
                adMediationNetworkAdUnitId = adNetworkParams.mediatorExtraData.placementId,
                initListener = EmptyInitListener()
            )
        )
    }
}
