/*
 * Adapts Pangle banner ads, with a JSON-typed QuietPlayerAdapter built before the superclass
 * exists. init loads the Pangle banner config and then passes the ad reference on, and
 * handleAdObject creates a PangleBannerAdapter4 only while that config is present. createAdData
 * locates the banner's WebView and reports it to verificationHelper. extractAdJson forwards the
 * unit's ad format to the presenter and returns its JSON, and onAdLoaded posts player data only
 * for unified native video units.
 */
package p.haeg.adnetwork

import B5.N_2
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import org.json.JSONObject

class PangleBannerAdapter3(adNetworkParams: AdNetworkParams) : MediatedAdNetwork(
    adNetworkParams, buildAdConfig(adNetworkParams), true
) {

    /**
     * Read by handleAdObject and createAdData, and reloaded on every onAdPrepare.
     */
    private var pangleConfig: PangleBannerAdapter2? = null

    init {
        // Must precede the handling call, since handleAdObject sets adUnit to null while
        // pangleConfig is null.
        loadPangleConfig()
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        /**
         * Passes an empty activity class list, so no display activity names are supplied for
         * banners.
         */
        private fun buildAdConfig(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PANGLE,
                    listOf(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createPangleParams(adNetworkParams)
                )
            )
        }

        private fun createPangleParams(adNetworkParams: AdNetworkParams): QuietPlayerAdapter {
            return QuietPlayerAdapter(
                PlayerParams(
                    AdSdk.PANGLE,
                    AdFormat.BANNER,
                    AdDataType.JSON,
                    adNetworkParams.scope,
                    ReflectionId.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                    N_2.a(),
                    N_2.c(),
                    null,
                    PlayerConfigOwner.AD
                )
            )
        }
    }

    private fun isUnifiedNativeVideo(): Boolean {
        // A null adUnit compares unequal, so the result is false.
        return if (adUnit?.adFormatType == NativeAdType.UNIFIED_NATIVE_AD_WITH_VIDEO) true
        else false
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Unlike the other adapters, a null adView does not stop processing; only the mediator
        // data is required.
        if (mediatorExtraData == null) return
        adUnit = if (pangleConfig != null) {
            PangleBannerAdapter4(
                mediatorExtraData,
                NativeAdType.NATIVE_BANNER_AD,
                AdFormat.BANNER,
                PangleBannerAd(getParams().scope) as AdMetaDataExtractor<Any>,
                getActivityClassNameList(),
                getEventBus()
            )
        } else null
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        loadPangleConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        if (isUnifiedNativeVideo())
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    private fun loadPangleConfig() {
        pangleConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.PANGLE, AdFormat.BANNER
        ) as PangleBannerAdapter2?
    }

    override fun extractAdObject(adView: Any?): Any? {
        return null
    }

    override fun createAdData(adObject: Any?, adContent: String?): Any? {
        if (adObject == null) return null
        // Checked before the PAGBannerAd cast below, so a build without the Pangle SDK returns the
        // object without loading that class.
        if (!ClassAvailability.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return adObject
        }

        var webView: WebView? = null
        val ad = adObject as? PAGBannerAd
        if (ad != null) {
            // Searches the banner view for a WebView first, then falls back to reflection with the
            // config's JSON metadata; without a config that argument is null.
            webView = WebUtils.findWebView(ad.bannerView)
                ?: ReflectionHelper.extract(
                    ReflectionId.PANGLE_JSON_BANNER_WEBVIEW, WebView::class.java, ad.bannerView,
                    pangleConfig?.webView?.jsonMD
                )
        }
        // Called even when no WebView was found or the object was not a PAGBannerAd, passing null.
        verificationHelper.onWebViewAttached(webView)
        return adObject
    }

    override fun extractAdJson(adContent: Any): JSONObject? {
        adUnit?.adFormatType?.let { presenter?.setAdCallback(it) }
        return adUnit?.extractor?.getData() as? JSONObject
    }
}
