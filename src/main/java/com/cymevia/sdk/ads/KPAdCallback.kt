/*
 * Generic listener for ad lifecycle events; every callback except load failure receives the ad
 * concerned.
 */
package com.cymevia.sdk.ads

import com.cymevia.sdk.KPError

interface KPAdCallback<T> {
    fun onAdFailedToShow(currentAd: T, error: KPError)
    fun onAdLoaded(currentAd: T)
    fun onAdShown(currentAd: T)
    fun onAdImpression(currentAd: T)
    fun onAdClosed(currentAd: T)
    fun onAdFailedToLoad(error: KPError)
}
