/*
 * Wraps an AdMob rewarded interstitial and relays its load and full-screen events between the
 * mediation layer and the publisher. RewardedLoadCallback stores each loaded ad on the wrapped
 * object in adRef, then builds mediator info and runs the load chain inside the handler's scope.
 * It then switches to the main thread to notify the publisher, install a revenue tracker and swap
 * its own FullScreenContentListener onto the ad. That listener reports events to the adapter and
 * the publisher's saved callback. It drops the ad on dismissal or show failure.
 */
package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AdMobRewardedInterstitialHandler(private val mediationParams: MediationParams) :
    AdWrapperBase<AHAdmobRewardedInterstitialAd>(mediationParams) {

    private val loadCallback = RewardedLoadCallback(this)
    private val fullScreenListener = FullScreenContentListener(this)
    private var paidEventTracker: RevenueEventListener? = null
    private var fullScreenCallback: FullScreenContentCallback? = null


    /**
     * Returns the same load callback as getAdData.
     */
    override fun getState(): RewardedInterstitialAdLoadCallback = getAdData()

    override fun getAdData(): RewardedInterstitialAdLoadCallback = loadCallback

    override fun attachCallbacks() {
        // Nothing is attached unless an adapter is set and the wrapped ad is still present.
        val ad = adapter?.let { adRef.get() } ?: return
        val rewarded: RewardedInterstitialAd? = ad.rewardedInterstitialAd
        rewarded?.fullScreenContentCallback = fullScreenListener
    }


    override fun setupListeners() {
    }

    override fun registerBlockingListener() {
    }

    fun getFullScreenCallback(): FullScreenContentCallback? {
        return fullScreenCallback
    }

    fun releaseTracker() {
        paidEventTracker?.release()
        paidEventTracker = null
    }

    fun setFullScreenCallback(callback: FullScreenContentCallback?) {
        fullScreenCallback = callback
    }

    fun createAdInfo(
        view: AHAdmobRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // The wrapped object must already hold a rewarded ad, as onAdLoaded arranges, or r!!
        // throws; adUnitId is also updated as a side effect.
        val r = view.rewardedInterstitialAd
        adUnitId = r?.adUnitId
        return MediatorExtraData(
            AdSdk.ADMOB,
            r!!,
            AdFormat.REWARDED_INTERSTITIAL,
            r.adUnitId
        )
    }

    /**
     * The saved publisher callback is cleared before the base release, and the revenue tracker is
     * released last.
     */
    override fun release() {
        fullScreenCallback = null
        super.release()
        releaseTracker()
    }

    class RewardedLoadCallback(private val handler: AdMobRewardedInterstitialHandler) :
        RewardedInterstitialAdLoadCallback() {

        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            // Handler state is reset before the new ad is stored, so the following steps see only
            // this load.
            handler.reset()
            handler.adRef.get()?.rewardedInterstitialAd = ad
            // First adapter that answered without an error, otherwise AdMob itself
            val provider =
                ad.responseInfo.adapterResponses.firstOrNull { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }?.adapterClassName
                    ?: AdSdk.ADMOB.getName()
            val scope = handler.scope

            scope.launch {
                val admobAd = handler.adRef.get()!!
                val info = handler.createAdInfo(admobAd, null, null)

                AdMobResponseUtils.applyWinningCredentials(ad.responseInfo, info)
                AdMobResponseUtils.applyBiddingWin(ad, info, provider)

                // If the publisher's adListener is not a RewardedInterstitialAdLoadCallback, the
                // cast gives null and the publisher gets no onAdLoaded.
                val callback = handler.mediationParams.adListener as? RewardedInterstitialAdLoadCallback
                handler.runLoadChain(ad, info, provider)
                // When checkAdapter finds no loader the adapter is skipped, but the publisher's
                // onAdLoaded below still runs for this load.
                if (!handler.checkAdapter(
                        handler.loader,
                        AdFormat.REWARDED_INTERSTITIAL
                    )
                ) {
                    handler.adapter = handler.loader?.getCallback()
                    handler.adapter?.onAdLoaded(handler.loader?.getAdView())
                }
                // The publisher's own full-screen callback must be saved before attachCallbacks
                // replaces it with fullScreenListener. In the other order, the saved callback
                // would be the listener itself, and each event would loop back into it.
                withContext(Dispatchers.Main) {
                    callback?.onAdLoaded(ad)
                    setupAd(ad)
                    handler.onLoaded()
                    handler.setFullScreenCallback(ad.fullScreenContentCallback)
                    handler.attachCallbacks()
                }
            }
        }

        fun setupAd(ad: RewardedInterstitialAd) {
            // The tracker gets a getter and a setter for the ad's onPaidEventListener rather than
            // a fixed value, so it can read and replace that listener.
            handler.paidEventTracker = RevenueEventListener(
                { ad.onPaidEventListener },
                { ad.onPaidEventListener = it },
                handler.scope,
                handler.dispatcher
            )
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            // Load failures go to publisherEvents, not to the adListener used on success, and are
            // only passed on when that object is a RewardedInterstitialAdLoadCallback.
            val callback =
                handler.mediationParams.publisherEvents as? RewardedInterstitialAdLoadCallback

            callback?.onAdFailedToLoad(loadAdError)
        }

    }

    class FullScreenContentListener(private val handler: AdMobRewardedInterstitialHandler) :
        FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            handler.adapter?.onAdClicked()
            handler.getFullScreenCallback()?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            handler.adapter?.onAdClosed()
            // Dismissal runs through the dispatcher's synchronous event processing with no extra
            // arguments. Handler state is reset first, and the publisher callback and onDismissed
            // are posted to the main thread.
            handler.dispatcher.syncEventProcessing(emptyArray()) {
                handler.reset()
                ClassAvailability.runOnMainThread {
                    handler.getFullScreenCallback()?.onAdDismissedFullScreenContent()
                    handler.onDismissed()
                }
                clearAdReference()
            }
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            handler.getFullScreenCallback()?.onAdFailedToShowFullScreenContent(adError)
            // The ad is dropped before onCleared, so nothing can show it again after a show
            // failure.
            clearAdReference()
            handler.onCleared()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            handler.getFullScreenCallback()?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // The manager is stopped before the adapter and the publisher learn the ad is showing.
            handler.manager.markStopped()

            handler.adapter?.onAdShown(handler.adRef.get()?.rewardedInterstitialAd)
            handler.getFullScreenCallback()?.onAdShowedFullScreenContent()
            handler.onShown()
        }

        fun clearAdReference() {
            // The callback is detached before the ad is dropped, so the discarded ad no longer
            // reports into this listener.
            handler.adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            handler.adRef.get()?.rewardedInterstitialAd = null
        }

    }
}
