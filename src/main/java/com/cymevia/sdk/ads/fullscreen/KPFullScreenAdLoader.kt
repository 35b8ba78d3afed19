/*
 * Holds at most one full-screen ad per instance id and wires each new ad's events to the caller's
 * KPAdCallback. A subclass builds the ad in getNewAdInstance. loadFullScreenAd refuses a load
 * while that id's ad is still loading; otherwise it destroys the old ad, stores and wires the new
 * one, then starts its load. All three methods lock the instance, so loads and cleanups do not
 * interleave on the map.
 */
package com.cymevia.sdk.ads.fullscreen

import android.app.Activity
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.KPAdCallback

/**
 * Keeps one full-screen ad per instance id: a new load replaces a finished one and is refused
 * while that instance is still loading. Ads go when their activity is destroyed.
 */
abstract class KPFullScreenAdLoader {
    private val ads = HashMap<String, KPFullScreenAd>()

    abstract fun getNewAdInstance(activity: Activity, instanceId: String, rtbResponse: String): KPFullScreenAd

    @Synchronized
    fun loadFullScreenAd(activity: Activity, instanceId: String, rtbResponse: String, callback: KPAdCallback<KPFullScreenAd>) {
        val current = ads[instanceId]
        // Only a loading ad blocks the request; a loaded, shown or failed one is destroyed and
        // replaced below.
        if (current != null && current.isLoading()) {
            callback.onAdFailedToLoad(KPError(KPError.Type.instanceAlreadyLoading))
            return
        }
        current?.destroy()
        val ad = try {
            getNewAdInstance(activity, instanceId, rtbResponse)
        } catch (e: Exception) {
            // The old ad is already destroyed, so its entry is dropped rather than left pointing
            // at it.
            ads.remove(instanceId)
            callback.onAdFailedToLoad(KPError(KPError.GENERAL_ERROR, e.message ?: e.toString()))
            return
        }
        ads[instanceId] = ad
        ad.setInternalFullScreenEventListener(object : FullScreenAdManager.IOnInterstitialEventListener {
            override fun onAdLoaded() = callback.onAdLoaded(ad)
            override fun onAdShown() = callback.onAdShown(ad)
            override fun onAdImpression() = callback.onAdImpression(ad)
            override fun onClosed() = callback.onAdClosed(ad)
            override fun onFailedToLoad(error: KPError) = callback.onAdFailedToLoad(error)
            override fun onAdFailedToShow(error: KPError) = callback.onAdFailedToShow(ad, error)
            // Page errors that come after loading reach the caller as show failures.
            override fun onErrorReceived(error: KPError) = callback.onAdFailedToShow(ad, error)
        }, true)
        if (callback is KPRewardedAdCallback) {
            ad.setRewardedEventListener(object : FullScreenAdManager.IOnInterstitialRewardedEventListener {
                override fun onRewardReceived() = callback.onRewardReceived(ad)
            })
        }
        ad.load()
    }

    @Synchronized
    fun clearActivitySession(contextId: Int) {
        // The keys are collected first, so the map is not changed while it is being filtered.
        val gone = ads.filterValues { it.getContextId() == contextId }.keys
        gone.forEach { ads.remove(it)?.destroy() }
    }

    @Synchronized
    fun resetSession() {
        ads.values.forEach { it.destroy() }
        ads.clear()
    }
}
