/*
 * Banner lifecycle listener; load and show failures arrive converted to PradoError.
 */
package co.galvodex.ads.banners

import co.galvodex.sdk.PradoError

interface PradoBannerAdCallback {
  fun onAdLoaded()
  fun onAdFailedToLoad(error: PradoError)
  fun onAdShown()
  fun onAdFailedToShow(error: PradoError)
  fun onAdImpression()
  fun onAdClosed()
}
