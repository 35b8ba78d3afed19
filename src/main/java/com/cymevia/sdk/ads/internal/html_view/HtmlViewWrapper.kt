package com.cymevia.sdk.ads.internal.html_view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.server.APIManager
import org.json.JSONObject

/**
 * A WebView for one page (an ad or the bid page) and the bridge between its script and the SDK.
 * The page calls the methods of [JsBridge] through window.KPBridge; the SDK calls the page's kp*
 * functions. A wrapper made with an Activity stays in that activity's window (0x0) until a
 * container takes it; an invisible one is never shown.
 */
class HtmlViewWrapper(context: Context?, private val apiManager: APIManager?, isVisible: Boolean) : FrameLayout(context!!) {
    private val TAG = HtmlViewWrapper::class.java.simpleName

    interface BannerInvokeUrlInterface {
        fun onUrlInvoked(url: String?, success: Boolean)
    }

    var webView: WebView? = null
        private set
    var webViewInitialized = false
        private set
    /** A bid response the ad page gets with its parameters, when the ad comes from a bid. */
    var rtbResponse: String? = null
    private var listener: IOnHtmlWebViewInterface? = null
    private var inFocusActivity: Activity? = null
    private var allowJSResize = true
    private var widgetType = ""
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        try {
            // Creating the WebView can throw; the wrapper then has no WebView and
            // webViewInitialized stays false.
            val view = WebView(getContext())
            view.settings.javaScriptEnabled = true
            view.settings.domStorageEnabled = true
            // The page reaches JsBridge as window.KPBridge; only its @JavascriptInterface methods
            // are visible to the page.
            view.addJavascriptInterface(JsBridge(), JS_INTERFACE_NAME)
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            webView = view
            webViewInitialized = true
        } catch (e: Exception) {
            KPLogger.e(TAG, "Failed to init WebView: ${e.message}")
        }
        // INVISIBLE keeps the view in the layout, so the page still loads and runs.
        if (!isVisible) visibility = View.INVISIBLE
        (context as? Activity)?.addContentView(this, ViewGroup.LayoutParams(0, 0))
    }

    fun setInFocusActivityContext(activity: Activity?) {
        inFocusActivity = activity
    }

    fun setAllowJSResize(allow: Boolean) {
        allowJSResize = allow
    }

    fun setHtmlWebViewListener(listener: IOnHtmlWebViewInterface?) {
        this.listener = listener
    }

    fun setWidgetType(widgetType: String) {
        this.widgetType = widgetType
    }

    fun loadHtml(rtb_bidder_url: String?) {
        // A null or empty url is reported as an error at once, through the listener if one is set.
        if (rtb_bidder_url.isNullOrEmpty()) {
            listener?.onErrorReceived("Requested to load an empty url")
            return
        }
        webView?.loadUrl(rtb_bidder_url)
    }

    /**
     * Opens a URL the ad asked for (a click) outside the SDK.
     */
    fun invokeUrl(url: String?, bannerInvokeUrlInterface: BannerInvokeUrlInterface?) {
        val success = try {
            // NEW_TASK lets the start work from a context that is not an activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            (inFocusActivity ?: context).startActivity(intent)
            true
        } catch (e: Exception) {
            KPLogger.e(TAG, "invokeUrl failed: ${e.message}")
            false
        }
        // The callback always comes, with success false when starting the activity failed.
        bannerInvokeUrlInterface?.onUrlInvoked(url, success)
    }

    /**
     * Example: AdType.Rewarded calls kpRequestBid('rewarded').
     */
    fun requestBid(adType: AdType) = callPage("kpRequestBid('${adType.name.lowercase()}')")

    /**
     * Example: 1.5 calls kpConfirmWin(1.5).
     */
    fun confirmWin(nextHighestPrice: Double) = callPage("kpConfirmWin($nextHighestPrice)")

    fun confirmLoss(winningPrice: Double, lostReason: Int) = callPage("kpConfirmLoss($winningPrice,$lostReason)")

    /** Tells the ad page that it is on screen. */
    fun show() = callPage("kpShow()")

    fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        // The listener is cleared first, so events still queued on the main thread find none and
        // are dropped.
        listener = null
        webView?.destroy()
        webView = null
    }

    private fun callPage(script: String) {
        KPLogger.d(TAG, script)
        // After destroy webView is null, so calls to the page do nothing.
        webView?.evaluateJavascript(script, null)
    }

    /**
     * Called by the page's script on the WebView's bridge thread; events go on to the listener on
     * the main thread.
     */
    inner class JsBridge {
        /** The request parameters for the page's own requests (waterfall, bid), as JSON. */
        @JavascriptInterface
        fun getParams(): String {
            // A null apiManager or null parameters start from an empty object.
            val params = JSONObject(apiManager?.getWebViewParameters(widgetType) ?: "{}")
            // An empty bid response is left out rather than sent as an empty string.
            rtbResponse?.takeIf { it.isNotEmpty() }?.let { params.put("rtb_response", it) }
            return params.toString()
        }

        @JavascriptInterface
        fun onViewReady() = post { it.onViewReady() }

        @JavascriptInterface
        fun onError(message: String) = post { it.onErrorReceived(message) }

        @JavascriptInterface
        fun onBidResponse(bidResponse: String) = post { it.onBidResponse(bidResponse) }

        @JavascriptInterface
        fun onBidRequestError(message: String) = post { it.onBidRequestError(KPError(KPError.LOAD_ERROR, message)) }

        @JavascriptInterface
        fun onFinishBidSession() = post { it.onFinishBidSession() }

        @JavascriptInterface
        fun onNoOffers() = post { it.onNoOffers() }

        @JavascriptInterface
        fun onImpression() = post { it.onImpression() }

        @JavascriptInterface
        fun onRewarded() = post { it.onRewarded() }

        @JavascriptInterface
        fun onClose() = post { it.onClose() }

        private fun post(event: (IOnHtmlWebViewInterface) -> Unit) {
            // listener is read when the event runs on the main thread, not when the page made the
            // call.
            mainHandler.post { listener?.let(event) }
        }
    }

    companion object {
        const val JS_INTERFACE_NAME = "KPBridge"
    }
}
