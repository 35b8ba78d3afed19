package com.cymevia.sdk.ads.internal.html_view

import com.cymevia.sdk.KPError

/**
 * What a page in an HtmlViewWrapper reports. The bid page uses the bid events, an ad page the ad
 * events; each has a default that ignores it.
 */
interface IOnHtmlWebViewInterface {
    /** The page has loaded and is ready (an ad page: its ad is ready to show). */
    fun onViewReady()
    /**
     * Has no default, like onViewReady, so every listener must handle a page failure.
     */
    fun onErrorReceived(message: String)
    fun onFinishBidSession() {}
    fun onBidResponse(bidResponseStr: String) {}
    fun onBidRequestError(error: KPError) {}
    fun onNoOffers() {}
    fun onImpression() {}
    fun onRewarded() {}
    fun onClose() {}
}
