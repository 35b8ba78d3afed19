/*
 * Loads and shows one full-screen HTML ad for an activity. load asks the waterfall for an
 * interstitial or rewarded page, builds an HtmlViewWrapper for it and waits for the page's events
 * through pageListener, which moves the flags from loading to loaded. show stretches the wrapper
 * over the activity, starts an OM session and tells the page it is on screen. Every outcome goes
 * to all listeners in placementHelper. The loadRequest counter makes destroy, or a newer load,
 * cause an earlier waterfall result to be ignored.
 */
package com.cymevia.sdk.ads.fullscreen.internal

import android.app.Activity
import android.view.ViewGroup
import com.cymevia.general.WidgetType
import com.cymevia.general.assets_handling.AssetUtil
import com.cymevia.general.structure.ContentData
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.fullscreen.FullScreenAdManager
import com.cymevia.sdk.ads.internal.html_view.HtmlViewWrapper
import com.cymevia.sdk.ads.internal.html_view.IOnHtmlWebViewInterface
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.omid.OMSessionAdapter
import com.cymevia.sdk.server.APIManager
import com.cymevia.sdk.server.APIResultCallback
import com.cymevia.sdk.server.ResultData

/**
 * One full-screen HTML ad: the waterfall picks the ad page, which loads in a wrapper kept in the
 * activity's window; show lays it over the whole activity and measures it through OM.
 */
class IntrstWrapper(
    private val activity: Activity,
    private val instanceId: String,
    private val rtbResponse: String,
    private val apiManager: APIManager,
    private val omidService: OMService
) {
    private val TAG = IntrstWrapper::class.java.simpleName
    var adType: AdType = AdType.Interstitial
    val placementHelper: PlacementHelper? = PlacementHelper()
    private var isLocalRequest = false
    private var htmlViewWrapper: HtmlViewWrapper? = null
    private var omSession: OMSessionAdapter? = null
    /**
     * Each load and each destroy increases it; a waterfall result is used only if the counter
     * still holds the value its load took.
     */
    private var loadRequest = 0

    var isInterstitialClosed = false
        private set
    var isInterstitialLoaded = false
        private set
    var isInterstitialLoading = false
        private set
    var isInterstitialShowRequested = false
        private set
    var isInterstitialShowing = false
        private set

    /**
     * The listeners of the ad's owner: interstitial events (all of them, or only the latest set
     * when replaced) and the reward.
     */
    class PlacementHelper {
        private val interstitialListeners = ArrayList<FullScreenAdManager.IOnInterstitialEventListener>()
        private var rewardedListener: FullScreenAdManager.IOnInterstitialRewardedEventListener? = null

        fun setExternalInterstitialListener(listener: FullScreenAdManager.IOnInterstitialEventListener?, replace: Boolean) {
            // With replace set, only this listener is kept. Without it, listeners add up. A null
            // listener with replace just clears the list.
            if (replace) interstitialListeners.clear()
            listener?.let { interstitialListeners.add(it) }
        }

        fun setExternalRewardedListener(listener: FullScreenAdManager.IOnInterstitialRewardedEventListener?) {
            rewardedListener = listener
        }

        /**
         * Iterates over a copy, so a listener that adds or replaces listeners during an event does
         * not disturb the loop.
         */
        internal fun each(event: (FullScreenAdManager.IOnInterstitialEventListener) -> Unit) = interstitialListeners.toList().forEach(event)

        internal fun rewarded() = rewardedListener?.onRewardReceived()
    }

    fun setIsLocalRequest(isLocal: Boolean) {
        isLocalRequest = isLocal
    }

    private val pageListener = object : IOnHtmlWebViewInterface {
        override fun onViewReady() {
            // A ready event counts only while a load is pending, so a repeated ready signal does
            // not send onAdLoaded twice.
            if (!isInterstitialLoading) return
            isInterstitialLoading = false
            isInterstitialLoaded = true
            placementHelper?.each { it.onAdLoaded() }
        }

        override fun onErrorReceived(message: String) {
            // An error during loading ends the load; later errors reach listeners as
            // onErrorReceived.
            if (isInterstitialLoading) failLoad(KPError(KPError.LOAD_ERROR, message))
            else placementHelper?.each { it.onErrorReceived(KPError(KPError.GENERAL_ERROR, message)) }
        }

        override fun onNoOffers() = failLoad(KPError(KPError.Type.noOffer))

        override fun onImpression() {
            if (isInterstitialShowing) placementHelper?.each { it.onAdImpression() }
        }

        override fun onRewarded() {
            // Rewards are passed on only while a rewarded ad is showing.
            if (isInterstitialShowing && adType == AdType.Rewarded) placementHelper?.rewarded()
        }

        override fun onClose() = close()
    }

    fun load(adType: AdType) {
        // A load is ignored while another is pending or the ad is loaded; after a failure or a
        // close, the flags allow a new one.
        if (isInterstitialLoading || isInterstitialLoaded) return
        this.adType = adType
        isInterstitialLoading = true
        val request = ++loadRequest
        val widgetType = if (adType == AdType.Rewarded) WidgetType.WIDGET_TYPE_REWARDED else WidgetType.WIDGET_TYPE_INTERSTITIAL
        KPLogger.d(TAG, "load $instanceId local=$isLocalRequest")
        // The third argument is "true" only for rewarded ads.
        apiManager.loadWaterfall(AssetUtil.styleId, widgetType.stringValue, (adType == AdType.Rewarded).toString(), object : APIResultCallback<ContentData> {
            override fun onFailed(responseCode: Int) = failLoad(KPError(KPError.NETWORK_ERROR, "Server response:$responseCode"))

            override fun onServerResult(result: ResultData<*>) {
                // Stale result: destroy or a newer load has increased the counter since this
                // request was made.
                if (request != loadRequest) return
                val content = result.data as? ContentData
                if (content == null || content.isEmpty) {
                    failLoad(KPError(KPError.Type.noOffer))
                    return
                }
                // Built with the activity, so the wrapper sits in the activity's window at 0x0
                // until show enlarges it.
                val wrapper = HtmlViewWrapper(activity, apiManager, true)
                if (!wrapper.webViewInitialized) {
                    failLoad(KPError(KPError.Type.loadFailedWebViewInit))
                    return
                }
                wrapper.setInFocusActivityContext(activity)
                wrapper.setWidgetType(widgetType.stringValue)
                wrapper.rtbResponse = rtbResponse
                wrapper.setHtmlWebViewListener(pageListener)
                htmlViewWrapper = wrapper
                wrapper.loadHtml(content.url)
            }
        })
    }

    /**
     * The page's wrapper is destroyed and dropped so that a later load starts fresh; the listeners
     * stay.
     */
    private fun failLoad(error: KPError) {
        isInterstitialLoading = false
        htmlViewWrapper?.destroy()
        htmlViewWrapper = null
        placementHelper?.each { it.onFailedToLoad(error) }
    }

    fun show() {
        val wrapper = htmlViewWrapper
        // Show needs a loaded ad with a live wrapper, and it works once per instance:
        // isInterstitialShowRequested is never cleared, so a second show fails even after a close.
        if (!isInterstitialLoaded || isInterstitialShowRequested || wrapper == null) {
            placementHelper?.each { it.onAdFailedToShow(KPError(KPError.Type.showFailed)) }
            return
        }
        isInterstitialShowRequested = true
        // Grows the wrapper from the 0x0 size it was added with to fill the activity, then brings
        // it above the activity's other views.
        wrapper.layoutParams = wrapper.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        wrapper.bringToFront()
        wrapper.webView?.let { omSession = omidService.createSession(it) }
        // The session starts before the page is told it is shown.
        omSession?.start()
        isInterstitialShowing = true
        wrapper.show()
        placementHelper?.each { it.onAdShown() }
    }

    private fun close() {
        // Guarded, so a close from the page before show, or a second close, does nothing.
        if (!isInterstitialShowing) return
        isInterstitialShowing = false
        isInterstitialClosed = true
        isInterstitialLoaded = false
        // Destroy runs before onClosed, so listeners find the wrapper and the OM session already
        // gone.
        destroy()
        placementHelper?.each { it.onClosed() }
    }

    fun destroy() {
        // Increasing the counter makes any pending waterfall result for this instance be dropped.
        loadRequest++
        omSession?.finish()
        omSession = null
        htmlViewWrapper?.destroy()
        htmlViewWrapper = null
    }
}
