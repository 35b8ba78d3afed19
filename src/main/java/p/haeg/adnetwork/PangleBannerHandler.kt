/*
 * Wraps a Pangle banner load. The wrapping load listener keeps the loaded banner by weak reference
 * and attaches an interaction listener. Inside a coroutine it builds the extra data and an
 * adapter, then forwards the load to the publisher's listener on the main thread. Show, click and
 * dismiss events then go to that adapter, and load errors pass straight through.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PangleBannerHandler(mediationParams: MediationParams) :
    AdWrapperBase<PAGBannerAd>(mediationParams) {

    // The wrapping listener that is handed to Pangle in place of the publisher's listener.
    override fun getState(): PAGBannerAdLoadListener = localAdListener

    /**
     * The cast runs at construction and throws if adListener is null or is not a
     * PAGBannerAdLoadListener.
     */
    private var pangleLoadListener = mediationParams.adListener as PAGBannerAdLoadListener

    init {
        initialize()
    }

    override fun registerBlockingListener() {}

    override fun setupListeners() {}

    override fun attachCallbacks() {}

    fun createAdInfo(view: PAGBannerAd?, creativeId: String?, excludedData: Any?): MediatorExtraData {
        // The creative and excluded arguments are ignored. A null banner is replaced by a new
        // Any(). The tag id comes from the banner held in adRef, as a String or null.
        return MediatorExtraData(AdSdk.PANGLE, view ?: Any(), AdFormat.BANNER, adRef.get()?.mediaExtraInfo?.get("tag_id") as? String)
    }

    // Sets up tracking for the loaded banner, then forwards the result to pangleLoadListener.
    private val localAdListener = object : PAGBannerAdLoadListener {
        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            reset()
            // The reference is weak, so later get() calls may return null once the banner is
            // collected, and onAdShown then receives null.
            adRef = WeakReference(bannerAd)
            bannerAd.setAdInteractionListener(interactionListener)
            // adRef is assigned just above, so the tag id is read from this banner and not from a
            // previous one.
            val adInfo = createAdInfo(bannerAd, null, null)
            adInfo.setSdkType(AdSdk.PANGLE)

            // If scope is null, no adapter is built and the publisher listener never hears of the
            // load.
            scope?.launch {
                adapter = PangleBannerAdapter3(
                    AdNetworkParams(
                        eventsBridge = manager,
                        mediatorExtraData = adInfo,
                        loadedAd = bannerAd,
                        eventBus = dispatcher,
                        publisherEventsBridge = adListener
                    )
                )

                adapter?.onAdLoaded(bannerAd)

                // The switch to Main comes after adapter.onAdLoaded, so the adapter sees the load
                // before the publisher does.
                withContext(Dispatchers.Main) {
                    pangleLoadListener.onAdLoaded(bannerAd)
                }
            }
        }

        override fun onError(code: Int, message: String) {
            pangleLoadListener.onError(code, message)
        }
    }

    /**
     * The adapter is only assigned inside the coroutine, so events that arrive before it runs are
     * dropped by the safe calls.
     */
    private val interactionListener = object : PAGBannerAdInteractionListener {
        override fun onAdShowed() {
            adapter?.onAdShown(adRef?.get())
        }

        override fun onAdClicked() {
            adapter?.onAdClicked()
        }

        override fun onAdDismissed() {
            adapter?.onAdClosed()
        }
    }

}
