/*
 * Connects the Yandex interstitial SDK to the mediation layer. The init block keeps the
 * publisher's load listener and builds two Yandex listeners: a load listener, exposed through
 * getState, and an event listener attached to each loaded ad. On load, the ad is stored weakly,
 * mediation params are built and a coroutine creates the adapter. The load is then passed on to
 * the publisher on the main thread.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class YandexInterstitialAdapter2(mediationParams: MediationParams) :
    AdWrapperBase<InterstitialAd>(mediationParams) {

    private var adLoadListener: InterstitialAdLoadListener? = null
    private val loadListener: Any
    private val eventListener: InterstitialAdEventListener

    init {
        adLoadListener = (mediationParams.adListener as? InterstitialAdLoadListener)
        initialize()
        loadListener = object : InterstitialAdLoadListener {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                reset()
                // Held weakly, so adRef.get() may return null once the ad is collected.
                adRef = WeakReference(interstitialAd)
                // eventListener is assigned later in init; this body reads it only when Yandex
                // invokes the callback.
                interstitialAd.setAdEventListener(eventListener)
                // The interstitialAd parameter still holds a strong reference here, so adRef.get()
                // returns the ad and the !! in createMediatorExtraData does not throw.
                val mediatorExtraData = this@YandexInterstitialAdapter2.createMediatorExtraData(
                    adRef.get(),
                    null,
                    null
                )
                val adNetworkParams =
                    createBlockResult(interstitialAd, mediatorExtraData, "YandexMediationAdapter")
                adNetworkParams.scope.launch {
                    loader = AdNetworkRouter.createHandler(adNetworkParams)
                    // When checkAdapter returns true, adapter is not assigned from this loader;
                    // the publisher is still notified through invokeOnCompletion.
                    if (checkAdapter(loader, AdFormat.INTERSTITIAL)) return@launch
                    adapter = loader.getCallback()
                    adapter?.onAdLoaded(loader.getAdView())
                }.invokeOnCompletion {
                    // Forward the load callback to the publisher's listener once processing is done
                    CoroutineScopes.lazyScope.launch(Dispatchers.Main) {
                        // Reached whether the launched coroutine completed, failed or was
                        // cancelled, because invokeOnCompletion runs in each case.
                        adLoadListener?.onAdLoaded(interstitialAd)
                    }
                }
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
                // Failures skip the adapter path and go straight to the publisher's listener.
                adLoadListener?.onAdFailedToLoad(error)
            }
        }

        eventListener = object : InterstitialAdEventListener {
            override fun onAdClicked() {
                adapter?.onAdClicked()
            }

            override fun onAdDismissed() {
                adapter?.onAdClosed()
            }

            // Failed shows and impressions are not forwarded to the adapter.
            override fun onAdFailedToShow(adError: AdError) {}

            override fun onAdImpression(impressionData: ImpressionData?) {}

            override fun onAdShown() {
                adapter?.onAdViewCreated(adRef.get())
            }
        }
    }

    override fun getState(): InterstitialAdLoadListener? {
        if (loadListener is InterstitialAdLoadListener){
            return loadListener
        }
        return null
    }

    fun createMediatorExtraData(
        view: InterstitialAd?,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // Stores the ad unit id in the inherited adUnitId field before it builds the data.
        adUnitId = view?.info?.adUnitId
        return MediatorExtraData(AdSdk.YANDEX, view!!, AdFormat.INTERSTITIAL, adUnitId)
    }

    override fun setupListeners() {}

    override fun attachCallbacks() {}

    override fun registerBlockingListener() {}
}
