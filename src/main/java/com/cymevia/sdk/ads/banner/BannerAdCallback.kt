package com.cymevia.sdk.ads.banner

import com.cymevia.sdk.KPError

/**
 * Banner lifecycle callback; unlike the generic callback, events carry no ad instance, so one
 * callback should serve one banner.
 */
interface BannerAdCallback {
    /**
     * Called when an ad has been successfully load.
     */
    fun onAdLoaded()

    /**
     * Called when an ad triggers an error while loading.
     */
    fun onAdFailedToLoad(error: KPError)

    /**
     * Called when an ad triggers an error while showing.
     */
    fun onAdFailedToShow(error: KPError)

    /**
     * Called when an impression has been recorded for an ad.
     */
    fun onAdImpression()

    /**
     * Called when the ad is shown.
     */
    fun onAdShown()

    /**
     * Called when the ad is closed.
     */
    fun onAdClosed()
}
