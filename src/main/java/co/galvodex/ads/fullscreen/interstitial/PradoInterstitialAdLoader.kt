/*
 * Singleton full-screen loader for interstitials. getNewAdInstance is the override through which
 * each ad is created as a PradoInterstitialAd. loadAd adapts the base KPAdCallback to
 * PradoInterstitialAdCallback, casting ads and converting KPError to PradoError.
 */
package co.galvodex.ads.fullscreen.interstitial

import android.app.Activity
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.KPAdCallback
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAdLoader
import co.galvodex.sdk.PradoError

class PradoInterstitialAdLoader private constructor() : KPFullScreenAdLoader() {

  companion object {
    /**
     * Created once on first access; SYNCHRONIZED lazy makes concurrent first callers share one
     * instance.
     */
    val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PradoInterstitialAdLoader() }

    /**
     * Has an empty body, so calling it changes nothing here.
     */
    fun resetSession() {}
  }

  override fun getNewAdInstance(
    activity: Activity,
    instanceId: String,
    rtbResponse: String
  ): KPFullScreenAd = PradoInterstitialAd(activity, instanceId, rtbResponse)

  internal fun loadAd(
    activity: Activity,
    instanceId: String,
    rtbResponse: String = "",
    callback: PradoInterstitialAdCallback
  ) {
    loadFullScreenAd(activity, instanceId, rtbResponse, object : KPAdCallback<KPFullScreenAd> {
      override fun onAdLoaded(ad: KPFullScreenAd) {
        // These casts hold because getNewAdInstance creates every ad this loader produces as a
        // PradoInterstitialAd.
        callback.onAdLoaded(ad as PradoInterstitialAd)
      }

      override fun onAdFailedToLoad(error: KPError) {
        callback.onAdFailedToLoad(PradoError(error.code, error.message))
      }

      override fun onAdShown(ad: KPFullScreenAd) {
        callback.onAdShown(ad as PradoInterstitialAd)
      }

      override fun onAdFailedToShow(ad: KPFullScreenAd, error: KPError) {
        callback.onAdFailedToShow(ad as PradoInterstitialAd, PradoError(error.code, error.message))
      }

      override fun onAdImpression(ad: KPFullScreenAd) {
        callback.onAdImpression(ad as PradoInterstitialAd)
      }

      override fun onAdClosed(ad: KPFullScreenAd) {
        callback.onAdClosed(ad as PradoInterstitialAd)
      }
    })
  }
}
