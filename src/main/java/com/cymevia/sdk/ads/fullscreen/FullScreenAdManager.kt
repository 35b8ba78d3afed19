package com.cymevia.sdk.ads.fullscreen

import android.app.Activity
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.fullscreen.internal.IntrstWrapper
import com.cymevia.sdk.omid.OMService
import com.cymevia.sdk.server.APIManager

class FullScreenAdManager constructor(activity: Activity,
                                      instanceId: String,
                                      rtbResponse: String,
                                      apiManager: APIManager,
                                      omidService: OMService,
                                      adType: AdType) {

    companion object {
        @JvmField
        var TAG: String = FullScreenAdManager::class.java.simpleName
    }

    /**
     * Listener interface for various ad lifecycle events in a interstitial screen.
     */
    interface IOnInterstitialEventListener {
        /**
         * Called after the ad has loaded.
         */
        fun onAdLoaded()

        /**
         * Called when the ad is shown.
         */
        fun onAdShown()

        /**
         * Called when an impression has been recorded for an ad.
         */
        fun onAdImpression()

        /**
         * Called after the ad is closed.
         */
        fun onClosed()

        /**
         * Called when an error occurs in loading an ad.
         */
        fun onFailedToLoad(error: KPError)

        /**
         * Called before showing ad when an error occurs.
         */
        fun onAdFailedToShow(error: KPError)

        /**
         * Called when some unmapped or invalid exception occur.
         */
        fun onErrorReceived(error: KPError)
    }

    private var mInterstitialView: IntrstWrapper? = null

    /**
     * The wrapper is created once here; after destroy() it is null and every call below becomes a
     * no-op instead of reviving it.
     */
    init {
        mInterstitialView = IntrstWrapper(activity, instanceId, rtbResponse, apiManager, omidService)
        mInterstitialView!!.adType = adType
        // Starts out marked as a non-local request; loadAd() sets this again before every load.
        mInterstitialView!!.setIsLocalRequest(false)
    }

    /**
     * Destroys the wrapper and drops the reference, so the state getters then report false and
     * load/show do nothing.
     */
    fun destroy() {
        mInterstitialView?.destroy()
        mInterstitialView = null
    }

    /**
     * Each state getter falls back to false once destroyed, so a destroyed manager reads as
     * neither closed, loaded, loading nor showing.
     */
    val isClosed: Boolean
        get() = mInterstitialView?.isInterstitialClosed ?: false

    val isLoaded: Boolean
        get() = mInterstitialView?.isInterstitialLoaded ?: false

    val isLoading: Boolean
        get() = mInterstitialView?.isInterstitialLoading ?: false

    val isShowRequested: Boolean
        get() = mInterstitialView?.isInterstitialShowRequested ?: false

    val isShowing: Boolean
        get() = mInterstitialView?.isInterstitialShowing ?: false

    /**
     * Synchronized with show() so a load and a show on the same manager cannot interleave.
     */
    @Synchronized
    fun loadAd() {
        // Resets the local-request flag before each load, so every load through this manager goes
        // out as non-local.
        mInterstitialView?.setIsLocalRequest(false)
        mInterstitialView?.apply { load(adType) }
    }

    /**
     * Sets a custom event listener object to intercept interstitial lifecycle events.
     * @param listener         object that implements [IOnInterstitialEventListener]
     */
    fun setOnInterstitialEventListener(listener: IOnInterstitialEventListener?, replace: Boolean) =
            mInterstitialView?.placementHelper?.setExternalInterstitialListener(listener, replace)

    /**
     * Sets a custom event listener object to intercept rewarded lifecycle event.
     * @param listener         object that implements [IOnInterstitialRewardedEventListener]
     */
    fun setOnInterstitialRewardedEventListener(listener: IOnInterstitialRewardedEventListener?) {
        mInterstitialView?.placementHelper?.setExternalRewardedListener(listener)
    }

    @Synchronized
    fun show() {
        mInterstitialView?.show()
    }

    /**
     * Listener interface for rewarded event in an interstitial ad.
     */
    interface IOnInterstitialRewardedEventListener {
        /**
         * Called when an interstitial ad is in rewarded state.
         */
        fun onRewardReceived()
    }
}
