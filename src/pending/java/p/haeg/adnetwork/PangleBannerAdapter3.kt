package p.haeg.adnetwork

import B5.N_2
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import org.json.JSONObject

/**
 * A Pangle banner that supports auto-reload, unlike the rewarded adapters.
 */
class PangleBannerAdapter3(adNetworkParams: AdNetworkParams) : MediatedAdNetwork(
    adNetworkParams = adNetworkParams, adNetworkParamsHolder = buildAdConfig(adNetworkParams), supportsAutoReload = true
) {

    private var pangleConfig: PangleBannerConfig? = null

    /**
     * The config must be loaded before processBlock, because handleAdObject checks it.
     */
    init {
        loadPangleConfig()
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        private fun buildAdConfig(adNetworkParams: AdNetworkParams): FeatureParamsHolder {
            return FeatureParamsHolder(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.PANGLE,
                    displayActivityClassNames = listOf(),
                    adFormat = AdFormat.BANNER,
                    networkSdk = adNetworkParams.mediatorExtraData.adSdk,
                    placementId = adNetworkParams.mediatorExtraData.placementId,
                    playerAdapter = createPangleParams(adNetworkParams)
                )
            )
        }

        /**
         * A null key means no stored preference key is used for this player.
         */
        private fun createPangleParams(adNetworkParams: AdNetworkParams): QuietPlayerAdapter {
            return QuietPlayerAdapter(
                PlayerParams(
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.BANNER,
                    adMarkupType = AdDataType.JSON,
                    scope = adNetworkParams.scope,
                    methodID = ReflectionId.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                    dispatcherIo = N_2.a(),
                    dispatcherMain = N_2.c(),
                    key = null,
                    configOwner = PlayerConfigOwner.AD
                )
            )
        }
    }

    private fun isUnifiedNativeVideo(): Boolean {
        return if (adapter?.nativeType == NativeAdType.UNIFIED_NATIVE_AD_WITH_VIDEO) true
        else false
    }

    /**
     * No adapter is built while the Pangle config is missing. The banner wraps the session's ad
     * object, not adView.
     */
    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (mediatorExtraData == null) return
        adapter = if (pangleConfig != null) {
            PangleBannerAdapter4(
                mediatorExtraData = mediatorExtraData,
                nativeType = NativeAdType.NATIVE_BANNER_AD,
                adFormat = AdFormat.BANNER,
                baseObject = PangleBannerAd(adSession.adObject),
                metaDataExtractor = null,
                eventBus = eventBus
            )
        } else null
    }

    override fun reload() {
        super.reload()
        loadPangleConfig()
    }

    /**
     * Player data is posted only after the base load handling, and only for unified native video.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        if (isUnifiedNativeVideo())
            eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, adNetworkView)
    }

    /**
     * This is a hard cast: an object of another type throws ClassCastException, while null leaves
     * the config null.
     */
    private fun loadPangleConfig() {
        pangleConfig = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.PANGLE, AdFormat.BANNER
        ) as PangleBannerConfig
    }

    override fun extractAdObject(adView: Any?): Any? {
        return null
    }

    /**
     * When the Pangle banner class is absent, the object passes through untouched and no WebView
     * is set.
     */
    override fun createAdData(adObject: Any?, adContent: String?): Any? {
        if (adObject == null) return null
        if (!ClassAvailability.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return adObject
        }

        // If the object is not a PAGBannerAd, or neither lookup finds a view, the holder is set to
        // null, clearing any earlier WebView.
        var webView: WebView? = null
        val ad = adObject as? PAGBannerAd
        if (ad != null) {
            // A direct view-tree search is tried first, and the reflection lookup driven by config
            // metadata is the fallback.
            webView = WebUtils.findWebView(ad.bannerView)
                ?: ReflectionHelper.extract(
                    ReflectionId.PANGLE_JSON_BANNER_WEBVIEW, WebView::class.java, ad.bannerView,
                    pangleConfig?.details?.getJsonMD()
                )
        }
        webViewHolder.setWebView(webView)
        return adObject
    }

    override fun extractAdJson(adContent: Any): JSONObject? {
        adapter?.nativeType?.let { adViewController?.setNativeAdType(it) }
        return adapter?.metaDataExtractor?.data as? JSONObject
    }
}
