/*
 * Works out which LevelPlay network won an auction by reading bidding listener states through
 * reflection. startAdStatusChecker launches a job that polls states every d ms, bounded by
 * timeoutForDetectorMS, and reports as soon as a SHOWING or SHOW listener matches the auction id;
 * otherwise detectWinner ranks loaded impressions by precision and revenue. The callback gets flag
 * false with a detected winner, or true with the adInfo given to startAdStatusChecker. The
 * recorded winner network lets validateWinner check later ads and log hits or misses.
 */
package p.haeg.adnetwork

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * With a null coroutineScope no job starts, and reportWinner and the empty-listener path never
 * call back.
 */
class LevelPlayLegacyWinnerDetector(
    private val coroutineScope: CoroutineScope?,
    private val callback: ((AdInfo?, Boolean) -> Unit)?,
    private val timeoutForDetectorMS: Long
) {

    /**
     * Written by reportWinner and read by validateWinner; stays null until a winner from detection
     * is reported.
     */
    @Volatile
    private var adNetworkName: String? = null
    /**
     * Null means not loaded yet or no bidding object, so the getter retries on the next access.
     */
    private var networkListeners: Set<NetworkInitializationListener>? = null
    private var detectorJob: Job? = null
    private var adInfo: AdInfo? = null

    /**
     * Collects NetworkInitializationListener instances held by the bidding object through
     * ReflectionHelper and caches them until reset.
     */
    private val loadNetworkListeners: Set<NetworkInitializationListener>?
        get() {
            if (networkListeners == null) {
                val obj = BiddingManager.getInstance().biddingObj
                networkListeners = if (obj != null) {
                    ReflectionHelper.getObjectsOrEmpty(NetworkInitializationListener::class.java, obj, 6).toSet()
                } else {
                    null
                }
            }
            return networkListeners
        }

    /**
     * If this class is absent, startAdStatusChecker calls back at once with flag true and never
     * starts detection.
     */
    private val listenerClassName: String = "com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener"

    private val exceptionHandler = DetectorExceptionHandler(this)

    /**
     * Turns an uncaught failure in the detector job into a flag-true callback with the stored
     * adInfo; cancellations report nothing.
     */
    private class DetectorExceptionHandler(private val detector: LevelPlayLegacyWinnerDetector) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            detector.adInfo?.let {
                if (exception !is CancellationException) {
                    detector.callback?.invoke(it, true)
                }
            }
        }
    }

    /**
     * ensureActive throws once the scope is cancelled, so no callback fires after that; only a
     * non-null winner records adNetworkName.
     */
    private fun reportWinner(adInfo: AdInfo?) {
        if (coroutineScope != null) {
            coroutineScope.ensureActive()

            if (adInfo != null) {
                adNetworkName = adInfo.adNetwork
                callback?.invoke(adInfo, false)
            } else {
                callback?.invoke(this.adInfo, true)
            }
        }
    }

    fun reset() {
        this.adNetworkName = null
        this.networkListeners = null
        this.adInfo = null
    }

    /**
     * Cancels any earlier job and clears cached state before storing the new adInfo; d is the
     * polling interval, also waited before the first check.
     */
    fun startAdStatusChecker(adInfo: AdInfo, d: Long) {
        detectorJob?.cancel()
        reset()
        this.adInfo = adInfo
        if (!ClassAvailability.hasClass(listenerClassName)) {
            callback?.invoke(adInfo, true)
            return
        }
        // detectWinner runs only when polling ends without reporting: timeout, no listener still
        // pending, or an inactive context.
        detectorJob = coroutineScope?.launch(context = exceptionHandler) {
            if (!checkWithTimeoutIfWinnerWasFound(d)) {
                ensureActive()
                detectWinner()
            }
        }
    }

    private fun toImpressionData(adNetworkData: Any): ImpressionData? {
        return ReflectionHelper.extract(ImpressionData::class.java, adNetworkData, 1)
    }

    private fun findMatchingImpressionData(adNetworkData: NetworkInitializationListener): ImpressionData? {
        val impressionData = toImpressionData(adNetworkData)
        // Only impressions from the same auction as the tracked adInfo count.
        return if (impressionData != null && impressionData.auctionId == adInfo?.auctionId) {
            impressionData
        } else {
            null
        }
    }

    /**
     * A SHOW or SHOWING listener from this auction wins outright; otherwise matching LOADED
     * impressions are collected and ranked.
     */
    private fun detectWinner() {
        val listeners = this.loadNetworkListeners
        if (listeners == null || listeners.isEmpty()) {
            if (coroutineScope != null) {
                coroutineScope.ensureActive()
                callback?.invoke(adInfo, true)
            }
            return
        }
        val loadedImpressionData: MutableList<ImpressionData> = ArrayList()

        for (loadListener in listeners) {
            val state = BiddingManager.getInstance().getState(loadListener)
            if (listOf("SHOW", "SHOWING").contains(state?.name)) {
                val displayed = findMatchingImpressionData(loadListener)
                if (displayed != null) {
                    reportWinner(AdInfo(displayed))
                    return
                }
            } else if (state?.name == "LOADED") {
                val loaded = findMatchingImpressionData(loadListener)
                if (loaded != null) {
                    loadedImpressionData.add(loaded)
                }
            }
        }

        // The tracked ad's own impression data joins the candidates without an auction check, so
        // it can win the ranking.
        addCurrentWinnerData(loadedImpressionData)

        // Bidding entries take precedence; the highest revenue wins.
        val winner = loadedImpressionData.filter { it.precision == "BID" }.ifEmpty {
            // RATE entries count only when no BID entry exists; the ascending sort puts the top
            // revenue last, e.g. BID revenues 0.2 and 0.5 give 0.5, and among equal revenues the
            // later entry wins.
            loadedImpressionData.filter { it.precision == "RATE" }
        }.sortedWith(RevenueComparator()).lastOrNull()
        val winnerAdNetwork = selectUnityAdsWinner(loadedImpressionData, winner)
        reportWinner(winnerAdNetwork?.let { AdInfo(it) })
    }

    private fun addCurrentWinnerData(impressionDataList: MutableList<ImpressionData>) {
        adInfo?.let {
            toImpressionData(it)?.let { data ->
                impressionDataList.add(data)
            }
        }
    }

    /**
     * The first unityads entry replaces the winner when their revenues are equal, whatever its
     * precision.
     */
    private fun selectUnityAdsWinner(
        impressionDataDataList: List<ImpressionData>,
        winner: ImpressionData?,
    ): ImpressionData? {
        val unityAdsWinner = impressionDataDataList.firstOrNull { it.adNetwork == "unityads" }
        return if (unityAdsWinner != null && unityAdsWinner.revenue == winner?.revenue) {
            unityAdsWinner
        } else {
            winner
        }
    }

    /**
     * A timeout gives null, mapped to false so the caller falls back to detectWinner.
     */
    private suspend fun checkWithTimeoutIfWinnerWasFound(d: Long): Boolean {
        return withTimeoutOrNull(timeoutForDetectorMS) {
            checkWinnerLoop(d)
        } ?: false
    }

    /**
     * Returns true only after reporting a matching SHOWING or SHOW winner; each round rebuilds the
     * list from fresh states.
     */
    private suspend fun checkWinnerLoop(d: Long): Boolean {
        if (!coroutineContext.isActive) return false

        coroutineScope?.ensureActive()
        delay(d)

        while (true) {
            val adNetworkList = mutableListOf<LevelPlayAdDetails>()
            loadNetworkListeners?.forEach { loadListener ->
                val status = BiddingManager.getInstance().getState(loadListener)
                if (status != null) {
                    adNetworkList.add(LevelPlayAdDetails(status.name, loadListener))
                }
            }
            // SHOWING is preferred over SHOW when both are present.
            val showingAd =
                adNetworkList.firstOrNull { it -> it.status == "SHOWING" }?.adNetworkListener
                    ?: adNetworkList.firstOrNull { it -> it.status == "SHOW" }?.adNetworkListener
            reportMultipleStatuses(adNetworkList)

            // A showing ad from another auction does not end the loop; polling goes on while
            // listeners are still pending.
            if (showingAd != null) {
                val impressionData = toImpressionData(showingAd)
                if (impressionData != null) {
                    if (impressionData.auctionId == adInfo?.auctionId) {
                        val new = AdInfo(impressionData)
                        reportWinner(new)
                        return true
                    }
                }
            }

            val possibleAds =
                adNetworkList.filter { it -> it.status == "LOADING" || it.status == "INIT_IN_PROGRESS" }
            // With nothing LOADING or INIT_IN_PROGRESS, waiting longer cannot reveal a showing
            // winner.
            if (possibleAds.isEmpty()) {
                return false
            }

            if (!coroutineContext.isActive) return false

            coroutineScope?.ensureActive()
            delay(d)
        }
    }

    /**
     * Runs every round, so the same report can repeat while more than one listener shares SHOWING
     * or SHOW; detection is not affected.
     */
    private fun reportMultipleStatuses(adNetworkList: List<LevelPlayAdDetails>) {
        adNetworkList.filter { it -> it.status == "SHOWING" }
            .takeIf { it.size > 1 }?.let { reportUnusualStatuses("SHOWING", it) }
        adNetworkList.filter { it -> it.status == "SHOW" }
            .takeIf { it.size > 1 }?.let { reportUnusualStatuses("SHOW", it) }
    }

    private fun reportUnusualStatuses(
        status: String,
        adNetworkList: List<LevelPlayAdDetails>,
    ) {
        val adNetworkImpressionDataList = adNetworkList.map {
            toImpressionData(it.adNetworkListener)
        }

        ErrorReporter.report(
            ErrorCode.LEVELPLAY_MEDIATION_PROBLEM,
            "We have unusual multiple enum status[$status] while detecting winner of LevelPlay mediation: " +
                    "$adInfo\n" +
                    "${adNetworkImpressionDataList.joinToString("\n")}"
        )
    }

    /**
     * Returns false until a winner is recorded; each check with a non-null adInfo also logs the
     * outcome to LevelPlayMissedAdTracker.
     */
    @Synchronized
    fun validateWinner(adInfo: AdInfo?): Boolean {
        if (adNetworkName.isNullOrBlank()) {
            return false
        }

        return if (adInfo != null) {
            val isWinner = adNetworkName?.let {
                adInfo.adNetwork == it
            } ?: false
            reportValidity(isWinner, adInfo)
            isWinner
        } else {
            false
        }
    }

    private fun reportValidity(validity: Boolean, adInfo: AdInfo) {
        // Runs on CoroutineScopes.lazyScope, so validateWinner returns without waiting for the
        // tracker.
        CoroutineScopes.lazyScope.launch(context = LevelPlayMissedAdTracker.exceptionHandler) {
            if (validity) {
                LevelPlayMissedAdTracker.refreshStats()
            } else {
                LevelPlayMissedAdTracker.recordMissedAd(adInfo)
            }
        }
    }

    /**
     * Unlike reset, also cancels the job; validateWinner then returns false until a new winner is
     * reported.
     */
    fun stop() {
        detectorJob?.cancel()
        reset()
    }

    /**
     * compareValues sorts ascending, with any null revenue first.
     */
    private class RevenueComparator : Comparator<ImpressionData> {
        override fun compare(a: ImpressionData, b: ImpressionData): Int =
            compareValues(a.revenue, b.revenue)
    }
}
