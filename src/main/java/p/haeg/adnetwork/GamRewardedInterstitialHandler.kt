/*
 * Wraps a Google Mobile Ads rewarded interstitial ad. When the ad loads, the load callback stores
 * it in adRef, builds MediatorExtraData and runs the load chain. Unless checkAdapter stops the
 * load, it then tells the publisher's listener on the main thread, starts a paid-event session and
 * puts in its own full-screen callback. That callback passes show, impression, click, failure and
 * dismiss events on to the publisher's saved callback, and clears the ad's references after a
 * failure or a dismiss.
 */
package p.haeg.adnetwork

import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GamRewardedInterstitialHandler(private val mediationParams: MediationParams) :
    AdWrapperBase<AHGAMRewardedInterstitialAd>(mediationParams) {

    /**
     * Holds the callback that was on the ad when it loaded, saved before attachCallbacks replaces
     * it; FullScreenCallback passes each event on to it.
     */
    var fullScreenCallback: FullScreenContentCallback? = null
    private var adSession: RevenueEventListener? = null

    private val loadCallback = RewardedLoadCallback()

    private val fullScreenListener = FullScreenCallback()

    /**
     * Both getters return the same loadCallback instance, so any load given either one reports
     * back to this handler.
     */
    override fun getState(): RewardedInterstitialAdLoadCallback = loadCallback

    override fun getAdData(): RewardedInterstitialAdLoadCallback = getState()

    override fun attachCallbacks() {
        adapter?.let {
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
        }
    }

    override fun setupListeners() {

    }

    override fun registerBlockingListener() {
    }

    inner class RewardedLoadCallback : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            reset()
            adRef.get()?.rewardedInterstitialAd = ad

            // First adapter that answered without an error, otherwise GAM itself
            val responseCarrier = ad.responseInfo.adapterResponses
                .firstOrNull { it.adError == null && !TextUtils.isEmpty(it.adapterClassName) }
                ?.adapterClassName ?: AdSdk.GAM.getName()

            // The !! on adRef below throws inside this coroutine if the wrapper has already been
            // dropped.
            scope.launch {

                val extraData = createAdInfo(
                    adRef.get()!!,
                    null,
                    null
                )
                AdMobResponseUtils.applyWinningCredentials(ad.responseInfo, extraData)
                AdMobResponseUtils.applyBiddingWin(ad, extraData, responseCarrier)

                // Null when the publisher's listener is not a RewardedInterstitialAdLoadCallback,
                // and then no onAdLoaded is passed on.
                val adListenerCall =
                    mediationParams.adListener as? RewardedInterstitialAdLoadCallback

                runLoadChain(ad, extraData, responseCarrier)

                // When checkAdapter returns true the load ends here, and the publisher's onAdLoaded
                // is never called for this ad.
                if(checkAdapter(loader, AdFormat.REWARDED_INTERSTITIAL))
                    return@launch

                // This must come before attachCallbacks, which skips its work when adapter is
                // null.
                adapter = loader?.getCallback()
                adapter?.onAdLoaded(loader?.getAdView())

                withContext(Dispatchers.Main) {
                    adListenerCall?.onAdLoaded(ad)
                    onLoaded()
                    initPresenter(ad)
                    // The publisher's callback, which may have been set inside its onAdLoaded just
                    // above, is saved before attachCallbacks overwrites it. If these two steps ran
                    // the other way round, fullScreenCallback would point at fullScreenListener,
                    // and every event would call itself without end.
                    fullScreenCallback = ad.fullScreenContentCallback
                    attachCallbacks()
                }
            }
        }

        /**
         * No ad is stored on failure. Only a listener of the matching type hears about it.
         */
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            (mediationParams.adListener as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(
                loadAdError
            )
        }

        /**
         * RevenueEventListener reads and writes the ad's onPaidEventListener through these
         * lambdas. It shares this handler's scope and dispatcher.
         */
        private fun initPresenter(ad: RewardedInterstitialAd) {
            adSession = RevenueEventListener(
                getListener = { ad.onPaidEventListener },
                setListener = { ad.onPaidEventListener = it },
                coroutineScope = scope,
                eventBus = dispatcher
            )
        }
    }

    inner class FullScreenCallback : FullScreenContentCallback() {
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)

            // The callback and the ad are both removed from the wrapper before onCleared runs.
            clearAdReferences()

            onCleared()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // The adapter is told about the show while the ad is still held in adRef.
            manager.markStopped()
            adapter?.onAdShown(adRef.get()?.rewardedInterstitialAd)

            fullScreenCallback?.onAdShowedFullScreenContent()

            onShown()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adapter?.onAdClosed()
            // reset and clearAdReferences run inside syncEventProcessing, while the publisher's
            // dismiss callback and onDismissed are posted to the main thread and may run after the
            // ad references are already cleared.
            dispatcher.syncEventProcessing(emptyArray()) {
                reset()
                ClassAvailability.post {
                    fullScreenCallback?.onAdDismissedFullScreenContent()
                    onDismissed()
                }
                clearAdReferences()
            }
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenCallback?.onAdImpression()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenCallback?.onAdClicked()
        }

        private fun clearAdReferences() {
            // The callback is cleared first, because once the next line runs, adRef no longer
            // reaches the ad.
            adRef.get()?.rewardedInterstitialAd?.fullScreenContentCallback = null
            adRef.get()?.rewardedInterstitialAd = null
        }
    }

    /**
     * The publisher callback is dropped first, so no later ad event reaches it. The revenue
     * session is released after the base release.
     */
    override fun release() {
        fullScreenCallback = null
        super.release()
        clearAdSession()
    }

    private fun clearAdSession() {
        adSession?.release()
        adSession = null
    }

    /**
     * Sets adUnitId as a side effect. The !! throws if the wrapper holds no ad. For example, an ad
     * whose adUnitId is "u" yields MediatorExtraData(GAM, ad, REWARDED_INTERSTITIAL, "u").
     */
    fun createAdInfo(
        view: AHGAMRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        val rewardedInterstitialAd = view.rewardedInterstitialAd
        adUnitId = rewardedInterstitialAd?.adUnitId
        return MediatorExtraData(
            AdSdk.GAM,
            rewardedInterstitialAd!!,
            AdFormat.REWARDED_INTERSTITIAL,
            rewardedInterstitialAd.adUnitId
        )
    }
}
