/*
 * Wraps a MyTarget rewarded ad so its events pass through an internal listener before they reach
 * the publisher's listener. On load, the handler resets its state, keeps only a weak reference to
 * the ad and builds extra data. It then creates the adapter callback inside a coroutine, reports
 * the load to it, and forwards onLoad on the N_2.c() dispatcher. Display, dismiss and click notify
 * the adapter first and the publisher second, while no-ad and reward events are only forwarded.
 * The adapter is assigned only inside that coroutine, so events that arrive before it finishes see
 * a null adapter.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import com.my.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import B5.N_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTargetRewardedMediatorHandler(private val mediationParams: MediationParams) :
    AdWrapperBase<RewardedAd>(mediationParams) {

    /**
     * Publisher's listener, taken from mediationParams.adListener when that is a
     * RewardedAdListener, otherwise from the ad's current listener.
     */
    private var listener: RewardedAd.RewardedAdListener? = null

    init {
        initialize()
    }

    override fun setupListeners() {
        listener = mediationParams.adListener as? RewardedAd.RewardedAdListener
            ?: adRef.get()?.listener
    }

    override fun getState(): Any {
        return mAdCallback
    }

    private fun resolveAdSource(ad: RewardedAd?): String {
        // Yields an empty string when either the ad or its source is null.
        return ad?.adSource ?: ""
    }

    fun createAdInfo(
        view: RewardedAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // Also stores the source in the handler's adUnitId field as a side effect.
        val adUnitId = resolveAdSource(view).also { this@MyTargetRewardedMediatorHandler.adUnitId = it }
        return MediatorExtraData(
            AdSdk.MYTARGET,
            view,
            AdFormat.REWARDED,
            adUnitId
        )
    }

    private val mAdCallback = object : RewardedAd.RewardedAdListener {
        override fun onLoad(ad: RewardedAd) {
            // Clears earlier state before the new ad replaces the weak reference.
            reset()
            adRef = WeakReference(ad)
            val adInfo = createAdInfo(
                ad,
                null,
                null
            ).apply {
                this.adSdk = AdSdk.MYTARGET
            }

            // When scope is null, nothing in this block runs, including the forwarded onLoad.
            scope?.launch {
                val sharedAdapter = AdapterManager.getDefaultInstance().getAdObject(AdSdk.MYTARGET, AdFormat.REWARDED)
                val networkParams =
                    createBlockResult(
                        ad,
                        adInfo,
                        "MyTargetMediationAdapter"
                    )
                adapter = MyTargetRewardedAdapter(
                    adNetworkParams = networkParams
                ).getCallback()
                adapter?.onAdLoaded(ad)
                // Forwarded only after the adapter has been created and told about the load.
                withContext(N_2.c()) { listener?.onLoad(ad) }
            }
        }

        override fun onNoAd(error: IAdLoadingError, ad: RewardedAd) {
            listener?.onNoAd(error, ad)
        }

        override fun onDisplay(ad: RewardedAd) {
            manager?.markStopped()
            adapter?.onAdShown(adRef?.get())
            listener?.onDisplay(ad)
        }

        override fun onDismiss(ad: RewardedAd) {
            // The adapter is closed before it is stopped, and both happen before the publisher
            // hears of the dismissal.
            adapter?.apply {
                onAdClosed()
                onStop()
            }

            listener?.onDismiss(ad)
        }

        override fun onReward(reward: Reward, ad: RewardedAd) {
            listener?.onReward(reward, ad)
        }

        override fun onClick(ad: RewardedAd) {
            adapter?.onAdClicked()
            listener?.onClick(ad)
        }

        fun onFailedToShow(ad: RewardedAd) {
        }
    }

    override fun attachCallbacks() {
    }

    override fun registerBlockingListener() {
    }
}
