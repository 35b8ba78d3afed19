/*
 * Wraps a myTarget interstitial's events: getState hands myTarget a wrapper listener, and the
 * wrapper forwards each event to the publisher listener picked in setupListeners. On load, the
 * wrapper first builds the ad info and an adapter, then passes the load on. The display, dismiss
 * and click events also reach that adapter, so they only reach it after onLoad has stored the ad
 * reference and the adapter.
 */
package p.haeg.adnetwork

import B5.N_2
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.InterstitialAd
import com.my.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTargetInterstitialHandler(
    private val mediationParams: MediationParams
) : AdWrapperBase<InterstitialAd>(mediationParams) {

    private var listener: InterstitialAd.InterstitialAdListener? = null

    init {
        initialize()
    }

    private val listenerWrapper = object : InterstitialAd.InterstitialAdListener {
        override fun onLoad(ad: InterstitialAd) {
            // reset() runs before the new ad is stored, so whatever it clears belongs to the
            // previous load.
            reset()
            adRef = WeakReference(ad)
            createAdInfo(ad, null, null).apply {
                sdkType = AdSdk.MYTARGET
            }.also {
                // If scope is null no adapter is created and the publisher listener hears about the
                // load directly.
                scope?.launch {
                    // The adapter is created from the block result that carries this load's ad
                    // info, tagged with the mediation adapter name.
                    adapter = InterstitialAdapterFactory3().createAdapter(
                        createBlockResult(
                            ad, it, "MyTargetMediationAdapter"
                        )
                    )
                    adapter!!.onAdLoaded(ad)
                    // The publisher's onLoad runs only after the adapter has seen onAdLoaded,
                    // inside the context given by N_2.c().
                    withContext(N_2.c()) {
                        listener?.onLoad(ad)
                    }
                } ?: listener?.onLoad(ad)
            }
        }

        override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
            listener?.onNoAd(error, ad)
        }

        override fun onVideoCompleted(ad: InterstitialAd) {
            listener?.onVideoCompleted(ad)
        }

        override fun onDisplay(ad: InterstitialAd) {
            manager?.markStopped()
            // The adapter gets the ad stored at load time, not the callback's argument.
            adapter?.onAdShown(adRef?.get())
            listener?.onDisplay(ad)
        }

        override fun onDismiss(ad: InterstitialAd) {
            // The adapter is told the ad closed before it is stopped, and only then does the
            // publisher hear onDismiss.
            adapter?.onAdClosed()
            adapter?.onStop()
            listener?.onDismiss(ad)
        }

        fun onFailedToShow(p0: InterstitialAd) {

        }

        override fun onClick(ad: InterstitialAd) {
            adapter?.onAdClicked()
            listener?.onClick(ad)
        }
    }

    override fun setupListeners() {
        // A listener passed in the mediation params wins over the ad's own listener. With neither
        // present, events are still received but not forwarded.
        listener = (mediationParams.adListener as? InterstitialAd.InterstitialAdListener)
            ?: adRef?.get()?.listener
    }

    override fun getState(): InterstitialAd.InterstitialAdListener = listenerWrapper

    /**
     * Gives an empty string when there is no ad.
     */
    fun resolveAdSource(ad: InterstitialAd?): String = ad?.adSource ?: ""

    fun createAdInfo(view: InterstitialAd, creativeId: String?, excludedData: Any?): MediatorExtraData {
        val source = resolveAdSource(view)
        // This also sets adUnitId to the ad source as a side effect, on each load.
        adUnitId = source
        return MediatorExtraData(AdSdk.MYTARGET, view, AdFormat.INTERSTITIAL, source)
    }

    override fun attachCallbacks() {}

    override fun registerBlockingListener() {}

}
