package co.galvodex.ads.fullscreen.rewarded

import co.galvodex.sdk.PradoError

/**
 * Implemented by callers that load a rewarded ad. Prado responds with the appropriate status when different actions happen.
 */
interface PradoRewardedAdCallback {
    /**
     * This is called when the ad is loaded.
     * */
    fun onAdLoaded(ad: PradoRewardedAd)
    /**
     * This is called when the ad is shown.
     * */
    fun onAdShown(ad: PradoRewardedAd)
    /**
     * This is called when the ad is failed to show.
     * */
    fun onAdFailedToShow(ad: PradoRewardedAd, error: PradoError)
    /**
     * This is called when an ad impression is recorded.
     * */
    fun onAdImpression(ad: PradoRewardedAd)
    /**
     * This is called when the ad is closed.
     * */
    fun onAdClosed(ad: PradoRewardedAd)
    /**
     * This is called when the ad is failed to load.
     * */
    fun onAdFailedToLoad(error: PradoError)
    /**
     * This is called when the reward is received.
     * */
    fun onRewardReceived(ad: PradoRewardedAd)
}
