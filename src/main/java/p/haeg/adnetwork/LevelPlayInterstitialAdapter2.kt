/*
 * Wraps a LevelPlay interstitial ad and forwards each LevelPlay listener event to the app's
 * listener while driving the base wrapper's lifecycle hooks. Construction loads the network config
 * and creates the impression and bidding trackers from it. A load starts the bidding tracker,
 * which calls back processWinnerAdNetwork to run the load chain. On display, if the shown network
 * does not match the tracked one, the chain runs again before the display is handled. The adClosed
 * flag is shared by the display, close and block paths.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import B5.N_2
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class LevelPlayInterstitialAdapter2(mediationParams: MediationParams) :
    AdWrapperBase<LevelPlayInterstitialAd>(mediationParams) {
    private var infoTracker: LevelPlayBiddingTracker? = null
    private var listener: LevelPlayInterstitialAdListener? = null
    private var config: AdNetworkConfig7? = null
    private var scopeJob: Job? = null
    /**
     * Set on display and cleared by reset(). onAdClosed forwards only while it is true, and
     * onAdBlocked skips its closing work once it is true.
     */
    private val adClosed = AtomicBoolean(false)
    private val eventListener: InterstitialListenerImpl = InterstitialListenerImpl()

    /**
     * The config must load first, since both trackers take it. The cast throws ClassCastException
     * if the app listener is not a LevelPlayInterstitialAdListener.
     */
    init {
        loadConfig()
        ImpressionTracker.createTracker(config, scope, dispatcher)
        LevelPlayAdResolver.switchAdFormat(AdFormat.INTERSTITIAL)
        infoTracker = LevelPlayBiddingTracker(config, scope, ::processWinnerAdNetwork)
        listener = mediationParams.adListener as LevelPlayInterstitialAdListener
        initialize()
    }

    override fun reset() {
        super.reset()
        adClosed.set(false)
    }

    /**
     * Returns true only when the smash listener class is present and an instance can be extracted
     * from the current ad, after firing its close callback. The last argument falls back to 7 when
     * the config or its smashListenerObj is null.
     */
    private fun closeSmashListener(): Boolean {
        if (!ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.sdk.InterstitialSmashListener")) {
            return false
        }
        val callback =
            ReflectionHelper.extract(
                ReflectionId.LEVELPLAY_INTERSTITIAL_SMASH_LISTENER_CLASS_NAME,
                InterstitialSmashListener::class.java,
                adRef?.get(),
                config?.smashListenerObj?.md ?: 7
            )
        if (callback != null) {
            callback.onInterstitialAdClosed()
            return true
        }
        return false
    }

    override fun getAdData(): LevelPlayInterstitialAdListener {
        return eventListener
    }

    override fun getState(): LevelPlayInterstitialAdListener {
        return getAdData()
    }

    override fun setupListeners() {
        // no-op
    }

    override fun attachCallbacks() {
        // no-op
    }

    override fun registerBlockingListener() {
        // no-op
    }

    /**
     * The safe cast leaves config null on a type mismatch, so later reads use their fallbacks.
     */
    private fun loadConfig() {
        config = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.LEVELPLAY,
            AdFormat.INTERSTITIAL
        ) as? AdNetworkConfig7
    }

    /**
     * Extracts the ad info by reflection, with a fallback of 3 for the last argument, then invokes
     * the method LevelPlayAdResolver names on it. Any exception goes to runCatchingLogged.
     */
    private fun reportAdInfo() {
        runCatchingLogged {
            val adInfo =
                ReflectionHelper.extract(
                    ReflectionId.LEVELPLAY_INFO,
                    LevelPlayAdInfo::class.java,
                    adRef.get(),
                    config?.expirationObj?.md ?: 3
                )
            val declaredMethod = adInfo?.javaClass?.getDeclaredMethod(LevelPlayAdResolver.getExpirationMethod())
            declaredMethod?.isAccessible = true
            declaredMethod?.invoke(adInfo)
        }
    }

    /**
     * If isActive is false, nothing runs. The extra data is null when adRef holds no ad. When
     * checkAdapter returns false, the loader's callback becomes the adapter and is told the ad
     * loaded.
     */
    private suspend fun processWinnerAdNetwork(adInfo: LevelPlayAdInfo, isActive: Boolean) {
        if (!isActive) return
        val adNetWorkName = adInfo.adNetwork
        runLoadChain(
            adRef.get(),
            adRef.get()?.let { ad ->
                createAdData(ad, null, null).apply {
                    setBidId(adInfo.instanceId)
                    setJsonData(LevelPlayAdResolver.toJsonObject(adInfo))
                }
            },
            adNetWorkName
        )
        if (!checkAdapter(loader, AdFormat.INTERSTITIAL)) {
            adapter = loader.getCallback()
            adapter?.onAdLoaded(loader.getAdView())
        }
    }

    fun onAdBlock(reasons: Array<AdBlockReason>?) {
        onAdBlocked(reasons)
    }

    /**
     * The base handling always runs. If the ad has not yet displayed, closing through the smash
     * listener is tried, and the ad info is reported when that fails.
     */
    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>?): Unit {
        super.onAdBlocked(adBlockReasons)
        if(adClosed.get())return
        val closed = closeSmashListener()
        if(!closed)reportAdInfo()
    }

    /**
     * Reloads the config and switches the resolver to interstitial again, so the next ad starts
     * from current settings.
     */
    override fun onDismiss2() {
        super.onDismiss2()
        loadConfig()
        LevelPlayAdResolver.switchAdFormat(AdFormat.INTERSTITIAL)
    }

    /**
     * Records the ad's unit id in adUnitId as a side effect of building the data.
     */
    fun createAdData(view: LevelPlayInterstitialAd, creativeId: String?, excludedData: Any?): MediatorExtraData {
        adUnitId = view.adUnitId
        return MediatorExtraData(AdSdk.LEVELPLAY, view, AdFormat.INTERSTITIAL, adUnitId)
    }

    /**
     * Also cancels the tracker jobs and any pending replacement job.
     */
    override fun release() {
        super.release()
        infoTracker?.cancelJobs()
        infoTracker = null
        scopeJob?.cancel()
        scopeJob = null
    }

    private inner class InterstitialListenerImpl : LevelPlayInterstitialAdListener {
        private fun handleLoaded(adInfo: LevelPlayAdInfo) {
            listener?.onAdLoaded(adInfo)
            onLoaded()
        }

        /**
         * Marks the ad as shown before notifying the adapter, the app listener and the base class.
         */
        private fun handleDisplayed(adInfo: LevelPlayAdInfo) {
            adClosed.set(true)
            manager?.markStopped()
            adapter?.onAdShown(adRef.get())
            listener?.onAdDisplayed(adInfo)
            onShown()
        }

        /**
         * Restarts processing for a different winning network. invokeOnCompletion also fires on
         * cancellation, so handleDisplayed is scheduled either way.
         */
        private fun handleReplacement(adInfo: LevelPlayAdInfo) {
            infoTracker?.cancelJobs()
            reset()
            val job = scope.launch {
                processWinnerAdNetwork(adInfo, isActive)
            }
            job.invokeOnCompletion {
                scope.launch(N_2.c()) {
                    handleDisplayed(adInfo)
                }
            }
            // Kept so that release() can cancel it.
            scopeJob = job
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            adapter?.onAdClicked()
            listener?.onAdClicked(adInfo)
        }

        /**
         * Ignored unless a display set adClosed. The listener and the base dismissal run only
         * after the listed lifecycle events are processed.
         */
        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            if(!adClosed.get())return
            adapter?.onAdClosed()
            dispatcher.syncEventProcessing(
                arrayOf(
                    AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    AdLifecycleEvent.ON_FULLSCREEN_AD_EXCEEDED_CLICK_THRESHOLD,
                    AdLifecycleEvent.ON_AD_BLOCKED,
                    AdLifecycleEvent.ON_AD_CLOSED
                )
            ) {
                scope.launch(N_2.c()) {
                    listener?.onAdClosed(adInfo)
                    onDismissed()
                }
            }
        }

        /**
         * A display failure is dropped while isLoaded() is true.
         */
        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            if(isLoaded())return
            listener?.onAdDisplayFailed(error, adInfo);
            onCleared()
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            // With a loader present, the ad is shown directly when the tracker is null or reports
            // the same network. A false result means a different network, so the replacement path
            // runs.
            if (loader != null && infoTracker?.isSameAdNetwork(adInfo) != false) {
                handleDisplayed(adInfo)
                return
            }

            handleReplacement(adInfo)
        }

        /**
         * Drops pending tracker work and wrapper state before the tracker takes the new info.
         */
        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            infoTracker?.cancelJobs()
            reset()
            infoTracker?.onAdInfoChanged(adInfo);
            listener?.onAdInfoChanged(adInfo)
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            listener?.onAdLoadFailed(error)
        }

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Clears state from any earlier ad before tracking starts for this one.
            reset()
            infoTracker?.startTracking(adRef.get(), adInfo)
            handleLoaded(adInfo)
        }
    }
}
