/*
 * Wraps a LevelPlay rewarded ad so that each load, display, reward and close callback reaches the
 * app's own listener and also goes through a mediation job. That job builds extra ad data, runs
 * the load chain and, unless the ad is blocked, hands the ad to an adapter callback. The inner
 * listener shares currentAdInfo, adJob and the two AtomicBoolean flags with the outer class. A
 * load or info change resets that state and starts a new job. A display whose network differs from
 * the loaded one waits for a new job to finish before it is reported.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import B5.N_2
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class LevelPlayRewardedWrapper(mediationParams: MediationParams) : AdWrapperBase<LevelPlayRewardedAd>(mediationParams) {

    /**
     * Stays null when the object registered for LevelPlay rewarded is not an AdNetworkConfig7;
     * reportShownAd then creates no interceptor, and invokeReflectiveShow passes 3 to extract.
     */
    var adapter2: AdNetworkConfig7? = null
    /**
     * Holds the only tracked mediation job; launchMediationJob overwrites it, and cancelJob and
     * release cancel and clear it.
     */
    var adJob: Job? = null
    /**
     * The cast in init fails if adListener is null or is not a LevelPlayRewardedAdListener.
     */
    var listener: LevelPlayRewardedAdListener?
    var currentAdInfo: LevelPlayAdInfo? = null
    /**
     * Lets onAdRewarded forward at most one reward per job; reset and launchMediationJob clear it.
     */
    val rewardGranted = AtomicBoolean(false)
    /**
     * Set only in handleDisplayed; it gates onAdClosed and stops the reflective call in
     * onAdBlocked.
     */
    val adDisplayed = AtomicBoolean(false)

    init {
        // Must run before createTracker, which receives adapter2.
        loadAdapter()
        ImpressionTracker.createTracker(adapter2, scope, dispatcher)
        LevelPlayAdResolver.switchAdFormat(AdFormat.REWARDED)
        listener = mediationParams.adListener as LevelPlayRewardedAdListener
        initialize()
    }

    override fun reset() {
        // The job is cancelled before the flags are cleared, so an old job cannot set adapter for
        // the new ad.
        cancelJob()
        super.reset()
        rewardGranted.set(false)
        adDisplayed.set(false)
        currentAdInfo = null
    }

    fun cancelJob() {
        adJob?.cancel()
        adJob = null
    }

    override fun setupListeners() {}
    override fun registerBlockingListener() {}
    override fun attachCallbacks() {}

    override fun getAdData(): LevelPlayRewardedAdListener = rewardedListener
    override fun getState(): LevelPlayRewardedAdListener = getAdData()

    fun loadAdapter() {
        adapter2 = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.LEVELPLAY, AdFormat.REWARDED) as? AdNetworkConfig7
    }

    /**
     * The single instance the base class receives through getAdData and getState.
     */
    private val rewardedListener = RewardedAdListener()

    inner class RewardedAdListener : LevelPlayRewardedAdListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Clears the previous ad's job and flags before the new info is stored; the job runs
            // asynchronously while the app is told at once.
            reset()
            currentAdInfo = adInfo
            launchMediationJob(adInfo)
            handleLoaded(adInfo)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            listener?.onAdLoadFailed(error)
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            // A null loader means no load chain has produced a loader yet, so the display takes
            // the fallback path, as it does for a different network.
            if (loader == null || !isSameAdNetwork(adInfo)) {
                handleDisplayFallback(adInfo)
            } else {
                handleDisplayed(adInfo)
            }
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            // While isLoaded() returns true, the failure is neither forwarded nor clears the
            // wrapper.
            if (isLoaded()) return
            listener?.onAdDisplayFailed(error, adInfo)
            onCleared()
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            // Two rewards for one ad: the first flips false to true and is forwarded, and the
            // second fails compareAndSet and is dropped.
            if (isLoaded() || !rewardGranted.compareAndSet(false, true)) return
            listener?.onAdRewarded(reward, adInfo)
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            adapter?.onAdClicked()
            listener?.onAdClicked(adInfo)
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            // A close with no prior handleDisplayed is ignored, including the adapter
            // notification.
            if (!adDisplayed.get()) return
            adapter?.onAdClosed()
            dispatcher.syncEventProcessing(
                arrayOf(
                    AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdLifecycleEvent.ON_AD_BLOCKED,
                    AdLifecycleEvent.ON_AD_CLOSED
                )
            ) {
                // The listener and onDismissed run in a new coroutine on N_2.c(), only after
                // syncEventProcessing has handled the four lifecycle events.
                scope.launch(N_2.c()) {
                    listener?.onAdClosed(adInfo)
                    onDismissed()
                }
            }
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Same steps as onAdLoaded, but it forwards onAdInfoChanged instead of calling
            // onLoaded.
            reset()
            currentAdInfo = adInfo
            launchMediationJob(adInfo)
            listener?.onAdInfoChanged(adInfo)
        }

        fun handleLoaded(adInfo: LevelPlayAdInfo) {
            listener?.onAdLoaded(adInfo)
            onLoaded()
        }

        private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
            // Set first so that a close or block arriving later sees the ad as shown; the
            // interceptor is created before the adapter's onAdShown.
            adDisplayed.set(true)
            manager?.markStopped()
            adapter?.let {
                reportShownAd()
                it.onAdShown(adRef.get())
            }
            listener?.onAdDisplayed(adInfo)
            onShown()
        }

        // The displayed ad differs from the loaded one: reload its data, then report the display.
        fun handleDisplayFallback(adInfo: LevelPlayAdInfo) {
            // Clears both flags as well; invokeOnCompletion fires whether the job completes or is
            // cancelled, and if launchMediationJob returns null the display is never reported.
            reset()
            launchMediationJob(adInfo)?.invokeOnCompletion {
                scope.launch(N_2.c()) {
                    handleDisplayed(adInfo)
                }
            }
        }

        fun reportShownAd() {
            // Creates an interceptor only when both adapter and adapter2 are present, and stores
            // it in adHolder.
            adapter?.let { adEventListener ->
                adapter2?.let { adNetworkConfig ->
                    adHolder = RewardedInterceptor.create(
                        MediationRewardInterceptorParams(
                            WeakReference<Any>(loader?.getAdView()),
                            adEventListener.getAdNetworkParams().eventBus,
                            adEventListener.getAdNetworkParams().scope,
                            adNetworkConfig,
                            null
                        )
                    )
                }
            }
        }
    }

    fun isSameAdNetwork(adInfoOnDisplay: LevelPlayAdInfo): Boolean {
        // With no currentAdInfo, the display's network is compared against null.
        return adInfoOnDisplay.adNetwork == currentAdInfo?.adNetwork
    }

    fun launchMediationJob(adInfo: LevelPlayAdInfo): Job? {
        // Cleared before the launch so that a reward for the new ad is accepted; callers reset
        // first, so the returned adJob is null if the launch fails.
        rewardGranted.set(false)
        runCatchingLogged {
            adJob = scope.launch {
                // Each ensureActive lets reset(), release() or cancelJob() stop the chain between
                // steps, so an outdated ad never reaches the adapter.
                ensureActive()
                val bidId = adInfo.instanceId
                val adNetwork = adInfo.adNetwork
                // Null when adRef is empty; runLoadChain is still called with null arguments.
                val adaptedWrapper = adRef.get()?.let { createAdWrapper(it, null, null) }
                adaptedWrapper?.bidId = bidId
                adaptedWrapper?.jsonData = LevelPlayAdResolver.toJsonObject(adInfo)
                ensureActive()
                runLoadChain(adRef.get(), adaptedWrapper, adNetwork)
                ensureActive()
                // The adapter is taken from the loader only when checkAdapter reports that the ad
                // is not blocked.
                val blocked = checkAdapter(loader, AdFormat.REWARDED)
                if (!blocked) {
                    adapter = loader?.getCallback()
                    adapter?.onAdLoaded(loader?.getAdView())
                }
            }
        }
        return adJob
    }

    override fun release() {
        super.release()
        // Any mediation job from an earlier ad is cancelled after the base release starts.
        adJob?.cancel()
        adJob = null
    }

    override fun onDismiss2() {
        // Reloads the config after dismissal so that the next ad uses the currently registered
        // object.
        super.onDismiss2()
        loadAdapter()
        LevelPlayAdResolver.switchAdFormat(AdFormat.REWARDED)
    }

    fun onAdBlockReasons(reasons: Array<AdBlockReason>?) {
        onAdBlocked(reasons)
    }

    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>?): Unit {
        super.onAdBlocked(adBlockReasons)
        // Once the ad has been displayed, a block only runs the base handling.
        if (adDisplayed.get()) return
        invokeReflectiveShow()
    }

    // Looks up the ad's info object by reflection and invokes its method named by LevelPlayAdResolver.
    fun invokeReflectiveShow() {
        runCatchingLogged {
            ReflectionHelper.extract(
                ReflectionId.LEVELPLAY_INFO,
                LevelPlayAdInfo::class.java,
                adRef.get(),
                adapter2?.expirationObj?.md ?: 3
            )?.let { adInfo ->
                val declaredMethod = adInfo.javaClass.getDeclaredMethod(LevelPlayAdResolver.getExpirationMethod())
                declaredMethod.isAccessible = true
                declaredMethod.invoke(adInfo)
            }
        }
    }

    fun createAdWrapper(
        view: LevelPlayRewardedAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // Also records view.adUnitId in adUnitId as a side effect, which the returned MediatorExtraData then
        // carries.
        adUnitId = view.adUnitId
        return MediatorExtraData(
            AdSdk.LEVELPLAY,
            view,
            AdFormat.REWARDED,
            adUnitId
        )
    }
}
