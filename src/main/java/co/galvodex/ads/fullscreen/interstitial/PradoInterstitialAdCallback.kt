/*
 * Interstitial lifecycle listener; every event except load failure carries the
 * PradoInterstitialAd, and errors arrive as PradoError.
 */
package co.galvodex.ads.fullscreen.interstitial

import co.galvodex.sdk.PradoError

interface PradoInterstitialAdCallback {
  fun onAdLoaded(ad: PradoInterstitialAd)
  fun onAdFailedToLoad(error: PradoError)
  fun onAdShown(ad: PradoInterstitialAd)
  fun onAdFailedToShow(ad: PradoInterstitialAd, error: PradoError)
  fun onAdImpression(ad: PradoInterstitialAd)
  fun onAdClosed(ad: PradoInterstitialAd)
}
