/*
 * Wraps a FullScreenAdManager built from the same activity, response and services, and forwards
 * loading, showing, state queries and listener registration to it. After destroy drops the
 * manager, queries fall back to defaults instead of failing: isClosed reports true, the other
 * state checks false, and show only logs an error.
 */
package com.cymevia.sdk.ads.fullscreen

import android.app.Activity
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.server.APIManager

open class KPFullScreenAd(activity: Activity, val instanceId: String, rtbResponse: String, apiManager: APIManager, omidService: OMService, private val adType: AdType) {
    private var fullScreenAdManager: FullScreenAdManager? = null
    private var contextId: Int = 0

    init {
        fullScreenAdManager = FullScreenAdManager(activity, instanceId, rtbResponse, apiManager, omidService, adType)
        // Keeps the activity's hash code so getContextId can tell which activity this ad was
        // created with.
        contextId = activity.hashCode()
    }

    internal fun getContextId(): Int = contextId

    internal fun destroy() {
        fullScreenAdManager?.destroy()
        fullScreenAdManager = null
    }

    /**
     * Defaults to true once destroyed, so a destroyed ad counts as closed.
     */
    internal fun isClosed(): Boolean = fullScreenAdManager?.isClosed ?: true

    fun isLoaded(): Boolean = fullScreenAdManager?.isLoaded ?: false

    internal fun isLoading(): Boolean = fullScreenAdManager?.isLoading ?: false

    /**
     * Depends only on the constructor's ad type, so it still answers correctly after destroy.
     */
    fun isRewarded(): Boolean = AdType.Rewarded == adType

    internal fun isShowRequested(): Boolean = fullScreenAdManager?.isShowRequested ?: false

    internal fun isShowing(): Boolean = fullScreenAdManager?.isShowing ?: false

    internal fun load() {
        fullScreenAdManager?.loadAd()
    }

    /**
     * Sets a custom event listener object to intercept interstitial lifecycle events.
     * @param listener         object that implements [FullScreenAdManager.IOnInterstitialEventListener]
     */
    internal fun setInternalFullScreenEventListener(listener: FullScreenAdManager.IOnInterstitialEventListener?, replace: Boolean) = fullScreenAdManager?.setOnInterstitialEventListener(listener, replace)

    internal fun setRewardedEventListener(callback: FullScreenAdManager.IOnInterstitialRewardedEventListener?) {
        fullScreenAdManager?.setOnInterstitialRewardedEventListener(callback)
    }

    fun show() {
        fullScreenAdManager?.show() ?: run { KPLogger.e("Show called on a destroyed ${this::class.java.simpleName}") }
    }
}
