/*
 * Banner adapter for MyTarget, built on the blocking-ad base with feature data from Factory.create
 * and the flag false. Construction reads the cached MyTarget banner config and then calls
 * processBlock with the ad reference and mediator data. processAd wraps a view in a
 * MyTargetMediationAd whose metadata extractor uses that config. The config is read again on every
 * onAdPrepare. Once the ad loads, any WebView found in its view is handed to the block manager.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class MyTargetBannerAdapter(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(adNetworkParams, Factory.create(adNetworkParams), false) {

    private var bannerConfig: AdMobBannerConfig? = null

    /**
     * The config is read before processBlock runs, so anything built from bannerConfig during
     * processing sees the cached value rather than null.
     */
    init {
        loadMyTargetConfig()
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both an ad view and mediator data, no adapter is created and adapter keeps its
        // previous value.
        if (adView != null && mediatorExtraData != null) {
            val adFormat = AdFormat.BANNER
            adapter = MyTargetMediationAd(
                adView,
                null,
                adFormat,
                mediatorExtraData,
                MyTargetMetaDataExtractor(
                    adFormat,
                    bannerConfig
                ),
                getEventBus()
            )
        }
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        loadMyTargetConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A view that is not a ViewGroup, including null, still notifies the block manager, with
        // null as the WebView.
        if (adNetworkView is ViewGroup) {
            adBlockManager.onWebViewAttached(
                WebUtils.findWebView(adNetworkView)
            )
        } else
            adBlockManager.onWebViewAttached(null)
    }

    private fun loadMyTargetConfig() {
        // The safe cast yields null when the cached object is missing or is not an
        // AdMobBannerConfig. The extractor then receives a null config.
        bannerConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.MYTARGET, AdFormat.BANNER) as? AdMobBannerConfig
    }

    /**
     * Describes the ad as a MYTARGET banner with an empty list. The event bus, scope, mediating
     * SDK and placement id are taken from the params.
     */
    companion object Factory {
        fun create(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MYTARGET,
                    emptyList(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener()
                )
            )
        }
    }
}
