/*
 * Places internal listeners between Yandex rewarded ad events and the publisher's load listener.
 * On load, it attaches the internal event listener and runs network initialization in a coroutine.
 * Only after that coroutine ends does it forward onAdLoaded to the publisher on the main thread.
 * Load failures are logged and forwarded. Click, dismiss and show events go to the adapter
 * obtained during initialization.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class YandexRewardedAdapter(
    mediationParams: MediationParams
) : AdWrapperBase<RewardedAd>(mediationParams) {

    private var loadListener: RewardedAdLoadListener? = null

    init {
        // A listener of any other type leaves loadListener null, so load results then reach no
        // publisher listener.
        loadListener = mediationParams.adListener as? RewardedAdLoadListener
        initialize()
    }

    override fun registerBlockingListener() {
        // NO-OP
    }

    override fun attachCallbacks() {
        // NO-OP
    }

    override fun setupListeners() {
        // NO-OP
    }

    override fun getState(): RewardedAdLoadListener? = internalLoadListener

    private val internalLoadListener = object : RewardedAdLoadListener {

        override fun onAdFailedToLoad(error: AdRequestError) {
            // A failed load is logged and passed on to the publisher's listener.
            ErrorLogger.log("Yandex onAdFailedToLoad -> ${error.code} | ${error.adUnitId}")
            loadListener?.onAdFailedToLoad(error)
        }

        override fun onAdLoaded(rewarded: RewardedAd) {
            // reset() runs before the new ad's reference and event listener are stored.
            reset()
            adRef = WeakReference(rewarded)
            rewarded.setAdEventListener(internalEventListener)
            val extraData = createExtraData(adRef.get(), null, null)
            val adNetworkParams = createBlockResult(rewarded, extraData, "YandexMediationAdapter")
            adNetworkParams.scope.launch {
                loader = AdNetworkRouter.handleAdNetworkInitialization(adNetworkParams)
                // The adapter is taken from the loader, and told the ad loaded, only when
                // checkAdapter returns false.
                if (!checkAdapter(loader, AdFormat.REWARDED)) {
                    adapter = loader.getCallback()
                    adapter?.onAdLoaded(loader.getAdView())
                }
            }.invokeOnCompletion {
                CoroutineScopes.lazyScope.launch(Dispatchers.Main) {
                    loadListener?.onAdLoaded(rewarded)
                }
            }
        }
    }

    private val internalEventListener = object : RewardedAdEventListener {
        override fun onAdClicked() {
            adapter?.onAdClicked()
            ErrorLogger.log("Yandex onAdClicked")
        }

        override fun onAdDismissed() {
            adapter?.onAdClosed()
            ErrorLogger.log("Yandex onAdDismissed")
        }

        // Show failures are only logged, and the adapter is not notified.
        override fun onAdFailedToShow(adError: AdError) {
            ErrorLogger.log("Yandex onAdFailedToShow")
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            ErrorLogger.log("Yandex onAdImpression")
        }

        override fun onAdShown() {
            adapter?.onAdShown(adRef.get())
            ErrorLogger.log("Yandex onAdShown")
        }

        // Rewards are logged with amount and type but not forwarded.
        override fun onRewarded(reward: Reward) {
            ErrorLogger.log("Yandex onRewarded -> ${reward.amount} | ${reward.type}")
        }
    }

    /**
     * creativeId and excludedData are ignored. The ad unit ID comes from the ad's info and is also
     * stored on the instance, and a null view throws at the non-null assertion.
     */
    fun createExtraData(view: RewardedAd?, creativeId: String?, excludedData: Any?): MediatorExtraData {
        val adUnitId = view?.info?.adUnitId
        this.adUnitId = adUnitId
        return MediatorExtraData(AdSdk.YANDEX, view!!, AdFormat.REWARDED, this.adUnitId)
    }
}
