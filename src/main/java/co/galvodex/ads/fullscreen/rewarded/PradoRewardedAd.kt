package co.galvodex.ads.fullscreen.rewarded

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
import java.util.Locale

/**
 * Shared by every non-RTB rewarded load and bid request.
 */
private const val defaultInstanceId: String = "PradoRewardedDefaultInstanceId"

/**
 * This class is used to load a rewarded ad.
 */
class PradoRewardedAd(
    activity: Activity,
    instanceId: String,
    rtbResponse: String
) :
    KPFullScreenAd(
        activity = activity,
        instanceId = instanceId,
        rtbResponse = rtbResponse,
        apiManager = Prado.getApiManager(),
        omidService = PradoOMService.instance,
        adType = AdType.Rewarded
    ) {
    companion object {

        /**
         * Get Signal for rewarded ads
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun getSignal(): String? {
            // Returns null instead of throwing when the SDK is not initialized, so callers must
            // handle a null signal.
            if (!Prado.isInitialized) {
                KPLogger.e("Failed to get Signal. Prado SDK not initialized")
                return null
            }
            // Locale.ROOT keeps the lowercased ad type name independent of the device locale.
            return Prado.getApiManager().getSignalData(AdType.Rewarded.name.lowercase(Locale.ROOT))
        }

        /**
         * Loads a new Rewarded Ad.
         *
         * @param activity Activity instance
         * @param callback to listen th ad and get this object when loaded
         */
        @JvmStatic
        fun load(activity: Activity, callback: PradoRewardedAdCallback) {
            // Non-RTB loads share one fixed instance id, and the loader's default empty
            // rtbResponse applies.
            PradoRewardedAdLoader.instance.loadAd(
                activity = activity,
                instanceId = defaultInstanceId,
                callback = callback
            )
        }

        /**
         * Requests bid from Prado for rewarded ads
         *
         * @param activity Activity instance
         * @param callback to listen for bid response
         */
        @JvmStatic
        fun requestBid(activity: Activity, callback: PradoBidCallback) {
            PradoBidLoader.instance.requestBid(activity, defaultInstanceId, AdType.Rewarded, object : KPBidRequestCallback{
                override fun onBidResponse(bid: KPBid) {
                    // The unchecked cast assumes the loader hands back PradoBid instances for
                    // Prado requests; any other KPBid subtype throws ClassCastException here.
                    callback.onBidResponse(bid as PradoBid)
                }

                override fun onError(error: KPError) {
                    callback.onError(PradoError(error.code, error.message))
                }
            })
        }

        /**
         * Loads a new Rewarded Ad with RTB
         *
         * @param activity Activity instance
         * @param bid performed
         * @param callback to listen th ad and get this object when loaded
         */
        @JvmStatic
        fun load(activity: Activity, bid: PradoBid, callback: PradoRewardedAdCallback) {
            // The bid is processed before loading; only a successful result starts the load, using
            // the bid's id as the instance id and its rtbResponse.
            val loadResult = bid.processLoadFromBid()
            if(loadResult.isSuccess){
                PradoRewardedAdLoader.instance.loadAd(
                    activity,
                    bid.id,
                    bid.rtbResponse,
                    callback
                )
            }else{
                // A failed result whose exception is not a KPError reaches no callback, so the
                // caller gets neither a loaded ad nor a failure.
                val exception = loadResult.exceptionOrNull()
                if(exception is KPError){
                    callback.onAdFailedToLoad(PradoError(exception.code, exception.message))
                }
            }
        }
    }
}
