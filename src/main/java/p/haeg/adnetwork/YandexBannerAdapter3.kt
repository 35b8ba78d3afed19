/*
 * Wraps a Yandex banner in the blocking-ad base class. The constructor fetches the Yandex banner
 * response from AdapterManager before processBlock runs, and onDetach fetches it again for the
 * next ad. processAd builds a YandexAdapter from the view and the mediator data. onAdLoaded uses
 * the response's WebView details to find the banner's WebView and pass it to the block manager.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class YandexBannerAdapter3(adNetworkParams: AdNetworkParams) : AbstractBlockingAd(
    adNetworkParams,
    createAdUnit(
        adNetworkParams
    ), false
) {

    companion object {
        /**
         * This is a companion function because the super-constructor argument has to be built
         * before the instance exists.
         */
        private fun createAdUnit(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.YANDEX,
                    listOf(),
                    AdFormat.BANNER,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener(),
                )
            )
        }
    }

    private fun onWebViewReady(adapter: YandexBannerAdapter3, webView: WebView?) {
        adapter.adBlockManager.onWebViewAttached(webView)
    }

    private var yandexBanner: BannerAdResponse? = null

    init {
        // Loading comes first so that yandexBanner is set before the blocking pass runs.
        loadBannerAd()
        processBlock(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun onDetach() {
        super.onDetach()
        loadBannerAd()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A missing response or missing details make the path null. A found object that is not a
        // WebView reaches onWebViewReady as null.
        ReflectionHelper.extract(
            ReflectionId.YANDEX_BANNER_WV,
            WebView::class.java,
            adNetworkView,
            yandexBanner?.getWvDetails()?.md
        )?.let {
                onWebViewReady(
                    this,
                    it as? WebView
                )
            }
    }

    override fun processAd(adNetworkView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without a view or mediator data, the adapter keeps its earlier value.
        if (adNetworkView == null || mediatorExtraData == null) return
        adapter = YandexAdapter(
            adNetworkView,
            null,
            AdFormat.BANNER,
            mediatorExtraData,
            getParams().adRef as AdMetaDataExtractor<Any>,
            getEventBus()
        )
    }


    fun loadBannerAd() {
        yandexBanner =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.YANDEX, AdFormat.BANNER)
                    // The safe cast leaves yandexBanner null when the registry holds another type.
                    as? BannerAdResponse

    }
}
