/*
 * Interstitial ad built on KPFullScreenAd, constructed with the Prado API manager, the shared OM
 * service and the Interstitial ad type. Its companion is the static entry point. It can load with
 * the default instance id or from a previously obtained PradoBid. Both paths go through the single
 * PradoInterstitialAdLoader, which creates instances of this class and forwards lifecycle events.
 */
package co.galvodex.ads.fullscreen.interstitial

import android.app.Activity
import co.galvodex.omid.PradoOMService
import co.galvodex.rtb.PradoBid
import co.galvodex.rtb.PradoBidCallback
import co.galvodex.rtb.PradoBidLoader
import co.galvodex.sdk.Prado
import co.galvodex.sdk.PradoError
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd
import com.cymevia.sdk.rtb.KPBid
import com.cymevia.sdk.rtb.KPBidRequestCallback
import org.json.JSONException

class PradoInterstitialAd(
  activity: Activity,
  instanceId: String,
  rtbResponse: String
) : KPFullScreenAd(
      activity,
      instanceId,
      rtbResponse,
      Prado.getApiManager(),
      PradoOMService.instance,
      AdType.Interstitial
    ) {

  companion object {
  
    /**
     * Uses the default instance id and, through the loader's default parameter, an empty RTB
     * response.
     */
    @JvmStatic
    fun load(activity: Activity, callback: PradoInterstitialAdCallback) {
      PradoInterstitialAdLoader.instance.loadAd(
        activity = activity,
        instanceId = defaultInstanceId,
        callback = callback
      )
    }

    @JvmStatic
    fun load(activity: Activity, bid: PradoBid, callback: PradoInterstitialAdCallback) {
      // processLoadFromBid yields a Result. On success the ad loads with the bid's id and RTB
      // response. A KPError failure becomes onAdFailedToLoad, and any other failure reaches no
      // callback.
      bid.processLoadFromBid().also {response->
          if (response.isSuccess) PradoInterstitialAdLoader.instance.loadAd(
            activity = activity,
            instanceId = bid.id,
            rtbResponse = bid.rtbResponse,
            callback = callback
        ) else if (response.exceptionOrNull() is KPError){
          callback.onAdFailedToLoad(
            PradoError(
                (response.exceptionOrNull() as KPError).code,
                (response.exceptionOrNull() as KPError).message)
          )
        }
      }
    }

    @JvmStatic
    fun requestBid(activity: Activity, callback: PradoBidCallback) {
      PradoBidLoader.instance.requestBid(
        context = activity,
        instanceId = defaultInstanceId,
        adType = AdType.Interstitial,
        delegate = object : KPBidRequestCallback {
          override fun onBidResponse(bid: KPBid) {
            callback.onBidResponse(bid as PradoBid)
          }
          override fun onError(error: KPError) {
            callback.onError(PradoError(error.code, error.message))
          }
        }
      )
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun getSignal():String? {
      return if (Prado.isInitialized) {
        // The signal key is "interstitial", the lowercased ad type name.
        Prado.getApiManager().getSignalData(AdType.Interstitial.name.lowercase())
      } else {
        KPLogger.e("Failed to get Signal. Prado SDK not initialized")
        null
      }
    }
  }
}
