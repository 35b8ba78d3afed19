/*
 * Wraps a Pangle interstitial so the SDK can follow its lifecycle. The load listener, exposed
 * through getState, stores the loaded ad weakly and installs this class's interaction listener. It
 * then builds a descriptor and, inside the coroutine scope, an adapter, and forwards the load to
 * the publisher's listener on the main thread. Load errors go straight to the publisher's
 * listener. Click, dismiss and show events then reach the adapter when one has been created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleInterstitialHandler(mediationParams: MediationParams) : AdWrapperBase<PAGInterstitialAd>(mediationParams) {

    /**
     * The cast throws ClassCastException during construction if the supplied listener is not a
     * Pangle interstitial load listener.
     */
    private var originalLoadListener = mediationParams.adListener as PAGInterstitialAdLoadListener

    init {
        initialize()
    }

    private var loadListener = object : PAGInterstitialAdLoadListener {
        override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
            reset()
            adRef = WeakReference(interstitialAd)
            interstitialAd.adInteractionListener = interactionListener

            // The descriptor is built after adRef is set, because createAdDescriptor reads the tag
            // id from adRef rather than from its view argument.
            val descriptor = createAdDescriptor(interstitialAd, null, null)
            descriptor.setSdkType(AdSdk.PANGLE)
            // If scope is null, no adapter is created and the publisher's listener is never told
            // the ad loaded.
            scope?.launch {
                adapter =
                    PangleInterstitialAdapter2(
                        AdNetworkParams(
                            manager,
                            descriptor,
                            interstitialAd,
                            dispatcher,
                            adListener
                        )
                    )
                adapter.onAdLoaded(interstitialAd)
                // The publisher's own load listener is notified on the main thread
                withContext(Dispatchers.Main) { originalLoadListener.onAdLoaded(interstitialAd) }
            }
        }

        override fun onError(code: Int, message: String) = originalLoadListener.onError(code, message)

    }

    private val interactionListener = object : PAGInterstitialAdInteractionListener {
        override fun onAdClicked() = adapter?.onAdClicked() ?: Unit

        override fun onAdDismissed() = adapter?.onAdClosed() ?: Unit

        override fun onAdShowed() {
            manager.markStopped()
            adapter?.onAdShown(adRef?.get()) ?: Unit
        }
    }

    override fun getState() = loadListener

    override fun setupListeners() = Unit

    override fun registerBlockingListener() = Unit

    override fun attachCallbacks(){}

    fun createAdDescriptor(
        view: PAGInterstitialAd?,
        creativeId: String?,
        excludedData: Any?
    ) = MediatorExtraData(
        AdSdk.PANGLE,
        view ?: Any(),
        AdFormat.INTERSTITIAL,
        (adRef.get() as? PangleAd)?.mediaExtraInfo?.get("tag_id") as? String
    )

}
