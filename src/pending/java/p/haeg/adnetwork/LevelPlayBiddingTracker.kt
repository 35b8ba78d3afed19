package p.haeg.adnetwork

import com.unity3d.mediation.LevelPlayAdInfo
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KFunction
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * processWinnerAdNetwork is cast to a suspend function taking the ad info and an active flag, so
 * it must really have that shape or the call fails at runtime.
 */
internal class LevelPlayBiddingTracker(
    private  var config: AdNetworkConfig7?,
    private val coroutineScope: CoroutineScope,
    private val processWinnerAdNetwork: KFunction<Unit>,
) {
    private var biddingJob: Job? = null
    private var adInfoSelectorJob: Job? = null
    private var trackingJob: Job? = null
    /**
     * Set by onAdInfoChanged so the delayed check can skip its own selection when a newer ad info
     * already went ahead.
     */
    private var adInfoChanged = AtomicBoolean(false)
    private var adInfoRef: WeakReference<LevelPlayAdInfo>? = null

    fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        adInfoChanged.set(true)
        adInfoRef = WeakReference(adInfo)
        selectAdInfoAndContinueFlow()
    }

    private fun selectAdInfoAndContinueFlow() {
        adInfoRef?.get()?.let {
            trackingJob = coroutineScope.launch {
                @Suppress("UNCHECKED_CAST")
                (processWinnerAdNetwork as suspend (LevelPlayAdInfo, Boolean) -> Unit)(it, isActive)
            }
        }
    }

    fun startTracking(levelPlayObject: Any?, adInfo: LevelPlayAdInfo) {
        // Restarting cancels every earlier job and drops the old ad info, so only one tracking
        // round runs at a time.
        cancelJobs()
        adInfoChanged.set(false)
        adInfoRef = WeakReference(adInfo)

        biddingJob = coroutineScope.launch {
            // without a LevelPlay object there is no bidding to track, so continue with the stored ad info
            if (levelPlayObject == null) {
                selectAdInfoAndContinueFlow()
            } else {
                trackBidding(levelPlayObject)
            }
        }

        // Runs on normal completion or timeout, not on cancellation; a cancelled restart must not
        // schedule a stale check.
        biddingJob?.invokeOnCompletion { throwable ->
            if (throwable !is CancellationException) {
                if (adInfoChanged.get().not()) {
                    launchAdInfoCheckWithDelay()
                }
            }
        }
    }

    fun cancelJobs() {
        trackingJob?.cancel()
        trackingJob = null

        adInfoSelectorJob?.cancel()
        adInfoSelectorJob = null

        biddingJob?.cancel()
        biddingJob = null

        adInfoRef?.clear()
        adInfoRef = null
    }

    private fun launchAdInfoCheckWithDelay() {
        adInfoSelectorJob = coroutineScope.launch {
            val timeout =
                config?.biddingVastTimeout?.seconds ?: 3.seconds
            delay(timeout)
            // A cancel during the delay stops here before any ad info is chosen.
            ensureActive()

            if (adInfoChanged.get()) {
                ErrorLogger.log("onAdInfoChangedWasCalled, so stopping adInfoSelectorJob!")
                return@launch
            }

            selectAdInfoAndContinueFlow()
        }
    }

    // if timeout we will also call processWinnerAdNetwork
    private suspend fun trackBidding(levelPlayObject: Any?) {
        val timeout =
            config?.biddingMdTimeout?.seconds ?: 30.seconds

        withTimeoutOrNull(timeout) {
            var flag = true
            var winnerClassObj: Any? = null
            val winnerDetectorClass =
                BiddingManager.getInstance().getWinnerDetectorClass()
            if (winnerDetectorClass != null) {
                val md =
                    config?.networkDecisionObj?.md ?: 6
                winnerClassObj = ReflectionHelper.resolveRef(
                    ReflectionId.LEVELPLAY_NETWORK_DECISION_CLASS,
                    winnerDetectorClass,
                    levelPlayObject,
                    md
                )
            }
            // keep polling while the network decision list still has entries
            while (isActive && flag) {
                val key =
                    BiddingManager.getInstance().getDecisionKey() ?: "d"
                // A missing field, a non-list value or an empty list all end the loop, so an
                // unresolved decision object stops polling after one pass.
                flag = (FieldAccessor.readIndex(FieldAccessor.readField(winnerClassObj, key), 2)
                    as? List<*>)?.isNotEmpty() ?: false
                // Waits 50 ms between polls when no interval is configured.
                delay(config?.biddingJsonTimeout ?: 50L)
            }
        }
    }

    fun isSameAdNetwork(adInfo: LevelPlayAdInfo) =
        adInfoRef?.get() != null && adInfo.adNetwork == adInfoRef?.get()?.adNetwork
}
