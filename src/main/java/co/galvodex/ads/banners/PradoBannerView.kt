/*
 * Wraps the base KPBannerView so host code works with Prado types. Each constructor binds the
 * Prado API manager. The banner callback is bridged from BannerAdCallback, with KPError converted
 * to PradoError. Positions are mapped from the local enum by ordinal. The companion requests bids
 * through the shared PradoBidLoader under a fixed instance id, and returns banner signal data only
 * once Prado reports it is initialized.
 */
package co.galvodex.ads.banners

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import co.galvodex.rtb.PradoBid
import co.galvodex.rtb.PradoBidCallback
import co.galvodex.rtb.PradoBidLoader
import co.galvodex.sdk.Prado
import co.galvodex.sdk.PradoError
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.KPError
import com.cymevia.sdk.ads.AdType
import com.cymevia.sdk.ads.banner.BannerAdCallback
import com.cymevia.sdk.ads.banner.KPBannerView
import com.cymevia.sdk.rtb.KPBid
import com.cymevia.sdk.rtb.KPBidRequestCallback
import org.json.JSONException

class PradoBannerView : KPBannerView {

  /**
   * Every constructor sets the Prado API manager right after the superclass constructor, so the
   * view is bound to it before any other call.
   */
  constructor(context: Context?) : super(context) {
    setApiManager(Prado.getApiManager())
  }

  constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
    setApiManager(Prado.getApiManager())
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
          : super(context, attrs, defStyleAttr) {
    setApiManager(Prado.getApiManager())
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
          : super(context, attrs, defStyleAttr, defStyleRes) {
    setApiManager(Prado.getApiManager())
  }

  fun setBannerCallback(callback: PradoBannerAdCallback) = run {
    setBannerAdCallback(object : BannerAdCallback {
      override fun onAdLoaded() = callback.onAdLoaded()
      override fun onAdFailedToLoad(error: KPError) {
        callback.onAdFailedToLoad(PradoError(error.code, error.message))
      }
      override fun onAdShown() = callback.onAdShown()
      override fun onAdFailedToShow(error: KPError) {
        callback.onAdFailedToShow(PradoError(error.code, error.message))
      }
      override fun onAdImpression() = callback.onAdImpression()
      override fun onAdClosed() = callback.onAdClosed()
    })
  }

  fun setBannerPosition(bannerPosition: Position?) {
    // The mapping is by ordinal, so the local Position order must match KPBannerView.Position.
    // TOP_LEFT maps to index 1, and null falls back to index 0, the first base position.
    super.setBannerPosition(KPBannerView.Position.values()[bannerPosition?.ordinal ?: 0])
  }

  companion object {
    private const val defaultInstanceId = "PradoBannerDefaultInstanceId"

    @JvmStatic
    fun requestBid(activity: Activity, callback: PradoBidCallback) {
      PradoBidLoader.instance.requestBid(
              context = activity,
              instanceId = defaultInstanceId,
              adType = AdType.Banner,
              delegate = object : KPBidRequestCallback {
                override fun onBidResponse(bid: KPBid) {
                  // The cast assumes the loader delivers a PradoBid; any other KPBid subtype
                  // throws ClassCastException here.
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
        // The ad type name is lowercased, so the signal key is "banner"; getSignalData may throw
        // JSONException, which is declared for Java callers.
        Prado.getApiManager().getSignalData(AdType.Banner.name.lowercase())
      } else {
        KPLogger.e("Failed to get Signal. Prado SDK not initialized")
        null
      }
    }
  }

  enum class Position {
    CENTER,
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    BOTTOM_CENTER
  }
}
