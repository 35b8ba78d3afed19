/*
 * Runs one banner's load and show for a KPBannerView. load asks the server waterfall for a banner
 * page and hands its URL to the view, whose page then reports back through htmlWebViewInterface.
 * The page's ready event sets isLoaded, so show works only after that event, and only once until
 * init clears the flags. A page error counts as a show failure once the banner has loaded and as a
 * load failure before that. close destroys the wrapper and reports a close only if the banner had
 * loaded.
 */
package com.cymevia.sdk.ads.banner

import com.cymevia.general.WidgetType
import com.cymevia.general.assets_handling.AssetUtil
import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.internal.banner.KPBannerListener
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper
import com.cymevia.sdk.ads.internal.html_view.IOnHtmlWebViewInterface
import com.cymevia.sdk.server.APIResultCallback
import com.cymevia.sdk.server.ResultData

/**
 * Drives one banner load: asks the waterfall for an ad, has the banner view load its page, and
 * turns the page's events into banner events.
 */
class KPBannerPresenter(private val bannerView: KPBannerView, private val rtbResponse: String?) {
    /**
     * Set only by the page's ready event; init and close clear it.
     */
    var isLoaded = false
        private set
    private var isShown = false
    private var bannerListener: KPBannerListener? = null

    val htmlWebViewInterface = object : IOnHtmlWebViewInterface {
        override fun onViewReady() {
            isLoaded = true
            bannerListener?.onBannerReady()
        }

        override fun onErrorReceived(message: String) {
            // The same page error is a show failure after the ready event and a load failure
            // before it.
            if (isLoaded) bannerListener?.onBannerShowFailed(KPError(KPError.SHOW_ERROR, message))
            else bannerListener?.onBannerLoadFailed(KPError(KPError.LOAD_ERROR, message))
        }

        override fun onNoOffers() {
            bannerListener?.onBannerLoadFailed(KPError(KPError.Type.noOffer))
        }

        override fun onImpression() {
            bannerListener?.onBannerImpression()
        }

        override fun onClose() {
            bannerView.close()
        }
    }

    fun init() {
        isLoaded = false
        isShown = false
    }

    fun setBannerListener(listener: KPBannerListener) {
        bannerListener = listener
    }

    fun load(htmlViewWrapper: HtmlViewWrapper?) {
        val apiManager = bannerView.getApiManager()
        // Without a wrapper or an API manager no server call is made; the listener gets a load
        // failure instead.
        if (htmlViewWrapper == null || apiManager == null) {
            bannerListener?.onBannerLoadFailed(KPError(KPError.Type.loadFailed))
            return
        }
        // Set before the waterfall request so the page loaded later can read the bid response
        // along with its parameters.
        htmlViewWrapper.rtbResponse = rtbResponse
        // The third argument is "false" here; IntrstWrapper passes "true" there only for rewarded
        // ads.
        apiManager.loadWaterfall(AssetUtil.styleId, WidgetType.WIDGET_TYPE_BANNER.stringValue, "false", object : APIResultCallback<ContentData> {
            override fun onFailed(responseCode: Int) {
                bannerListener?.onBannerLoadFailed(KPError(KPError.NETWORK_ERROR, "Server response:$responseCode"))
            }

            override fun onServerResult(result: ResultData<*>) {
                val content = result.data as? ContentData
                // A missing or empty content is reported as no offer, not as a network failure.
                if (content == null || content.isEmpty) {
                    bannerListener?.onBannerLoadFailed(KPError(KPError.Type.noOffer))
                } else {
                    KPLogger.d(bannerView.getTAG(), "loading banner page ${content.url}")
                    bannerView.startBannerWebLogic(content.url)
                }
            }
        })
    }

    fun show(htmlViewWrapper: HtmlViewWrapper?) {
        if (!isLoaded || htmlViewWrapper == null) {
            bannerListener?.onBannerShowFailed(KPError(KPError.Type.showFailed))
            return
        }
        // A second show on the same load does nothing and reports nothing; init clears isShown
        // before another load.
        if (!isShown) {
            isShown = true
            bannerView.nativeShow()
            htmlViewWrapper.show()
            bannerListener?.onBannerShowSuccess()
        }
    }

    fun close(htmlViewWrapper: HtmlViewWrapper?) {
        htmlViewWrapper?.destroy()
        // Captured before clearing, so closing a banner that never loaded, or closing it twice,
        // sends no close event.
        val wasLoaded = isLoaded
        isLoaded = false
        if (wasLoaded) bannerListener?.onBannerClose()
    }
}
