/*
 * Adapts the shared full-screen loader to rewarded Prado ads: one lazily created loader builds
 * PradoRewardedAd instances and forwards each base-SDK callback to a PradoRewardedAdCallback. Ads
 * passed back are cast to PradoRewardedAd, and KPError values are rebuilt as PradoError with the
 * same code and message.
 */
package co.galvodex.ads.fullscreen.rewarded

import android.app.Activity
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAd
import com.cymevia.sdk.ads.fullscreen.KPFullScreenAdLoader
import com.cymevia.sdk.ads.fullscreen.KPRewardedAdCallback
import co.galvodex.sdk.PradoError
import com.cymevia.sdk.KPError

class PradoRewardedAdLoader private constructor(): KPFullScreenAdLoader() {
    companion object {
        public fun resetSession(){}

        /**
         * Created on first access; the synchronized lazy mode makes concurrent first calls share
         * one loader.
         */
        val instance: PradoRewardedAdLoader by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PradoRewardedAdLoader() }
    }

    /**
     * Ads built here are PradoRewardedAd, which is what lets the callbacks below cast them.
     */
    override fun getNewAdInstance(activity: Activity, instanceId: String, rtbResponse: String): KPFullScreenAd {
        return PradoRewardedAd(activity, instanceId, rtbResponse)
    }

    /**
     * Callers without a bid leave rtbResponse at its default; the bid path passes the bid's id and
     * response.
     */
    internal fun loadAd(activity: Activity, instanceId: String, rtbResponse: String = "", callback: PradoRewardedAdCallback){
        this.loadFullScreenAd(activity = activity, instanceId = instanceId, rtbResponse = rtbResponse, callback = object :KPRewardedAdCallback<KPFullScreenAd>{
            override fun onAdLoaded(ad: KPFullScreenAd) {
                callback.onAdLoaded(ad as PradoRewardedAd)
            }

            override fun onAdShown(ad: KPFullScreenAd) {
                callback.onAdShown(ad as PradoRewardedAd)
            }

            override fun onAdFailedToShow(ad: KPFullScreenAd, error: KPError) {
                callback.onAdFailedToShow(ad as PradoRewardedAd, PradoError(error.code, error.message))
            }

            override fun onAdImpression(ad: KPFullScreenAd) {
                callback.onAdImpression(ad as PradoRewardedAd)
            }

            override fun onAdClosed(ad: KPFullScreenAd) {
                callback.onAdClosed(ad as PradoRewardedAd)
            }

            override fun onAdFailedToLoad(error: KPError) {
                callback.onAdFailedToLoad(PradoError(error.code, error.message))
            }

            override fun onRewardReceived(ad: KPFullScreenAd) {
                callback.onRewardReceived(ad as PradoRewardedAd)
            }

        })

    }

}
