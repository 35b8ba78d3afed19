/*
 * Bridges Pangle rewarded ad load and interaction events into the SDK's handler chain. On load it
 * keeps the ad weakly and attaches the interaction listener. Inside a coroutine it then builds a
 * PangleRewardedHandler2 from the extra data, and only after that forwards onAdLoaded to the
 * publisher's listener on the main thread. Load errors go straight to the publisher listener,
 * while click, show and dismiss events go to the adapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class PangleRewardedMediatorHandler(mediationParams: MediationParams) :
    AdWrapperBase<PAGRewardedAd>(mediationParams) {

    /**
     * The mediation params must carry a PAGRewardedAdLoadListener; any other listener type makes
     * this cast throw during construction.
     */
    private var loadListener: PAGRewardedAdLoadListener =
        mediationParams.adListener as PAGRewardedAdLoadListener

    init {
        initialize()
    }

    override fun setupListeners() {}
    override fun attachCallbacks() {}
    override fun registerBlockingListener() {}

    override fun getState(): PAGRewardedAdLoadListener = localAdListener

    private val localAdListener = object : PAGRewardedAdLoadListener {
        override fun onAdLoaded(ad: PAGRewardedAd) {
            reset()
            adRef = WeakReference(ad)
            ad.setAdInteractionListener(interactionListener)

            // adRef is assigned just above because buildExtraData reads the tag from it with a
            // non-null assertion.
            val extras = buildExtraData(ad, null, null)
            extras.sdkType = AdSdk.PANGLE
            // With a null scope nothing is launched, so neither the adapter nor the publisher
            // listener hears about the load.
            scope?.launch {
                adapter = PangleRewardedHandler2(
                    adNetworkParams = AdNetworkParams(
                        eventsBridge = manager,
                        mediatorExtraData = extras,
                        loadedAd = ad,
                        eventBus = dispatcher,
                        publisherEventsBridge = adListener,
                    )
                )
                adapter?.onAdLoaded(ad)
                withContext(Dispatchers.Main) {
                    loadListener.onAdLoaded(ad)
                }
            }
        }

        override fun onError(code: Int, message: String) {
            loadListener.onError(code, message)
        }
    }

    val interactionListener = object : PAGRewardedAdInteractionListener {
        override fun onAdClicked() {
            adapter?.onAdClicked()
        }

        override fun onUserEarnedReward(reward: PAGRewardItem?) {}

        override fun onUserEarnedRewardFail(code: Int, message: String?) {}

        override fun onAdDismissed() {
            adapter?.onAdClosed()
        }

        override fun onAdShowed() {
            manager.markStopped()
            adapter?.onAdShown(adRef?.get())
        }
    }

    fun buildExtraData(view: PAGRewardedAd?, creativeId: String?, excludedData: Any?): MediatorExtraData {
        // A null ad becomes a plain placeholder object. The stored ad's media extra info entry
        // "tag_id" is passed as the last argument when it is a String, otherwise null.
        val ref = view ?: Any()
        return MediatorExtraData(
            AdSdk.PANGLE,
            ref,
            AdFormat.REWARDED,
            adRef!!.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }
}
