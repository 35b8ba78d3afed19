/*
 * Counts LevelPlay interstitial loads and missed ads, keeping the running totals in memory and
 * saving them to a store after every change. On first use it loads any stored totals in the
 * background, and saves a fresh record if none exists; the empty handler swallows exceptions
 * there. Each missed or refreshed load raises the total, and a total that is a multiple of 40
 * triggers a report of the stored record.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import java.util.Date
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

internal object LevelPlayMissedAdTracker {

    val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
    private var stats = LevelPlayMissedAdData(timeOfDataCollection = System.currentTimeMillis())

    init {
        CoroutineScopes.lazyScope.launch(exceptionHandler) {
            LevelPlayMissedAdStore.loadMissedAd(AdFormat.INTERSTITIAL)?.let {
                stats = it
            } ?: persistStats()
        }
    }

    fun recordMissedAd(adInfo: AdInfo) {
        val missedAds = stats
        missedAds.missedAdCounter = missedAds.missedAdCounter + 1
        missedAds.missedAdInstanceNameList.add(buildAdDescription(adInfo))
        incrementTotal()
        persistStats()
        reportPeriodically()
    }

    private fun buildAdDescription(adInfo: AdInfo): String {
        return "inst[${adInfo.instanceName}] | Ad[${adInfo.adNetwork}]"
    }

    /**
     * Reads back the record just saved. When its total is a multiple of 40, say the 80th load, it
     * reports the record, stamps the sync summary from the in-memory counts, then adopts the
     * record and saves it again.
     */
    private fun reportPeriodically() {
        LevelPlayMissedAdStore.loadMissedAd(AdFormat.INTERSTITIAL)?.also {
            if (it.totalLoadedAdCounter % 40 == 0) {
                sendStats(it)
                it.lastSyncedData =
                    "TotalAds[${stats.totalLoadedAdCounter}] " +
                            "\nMissedAds[${stats.missedAdCounter}] " +
                            "\nLastSentDate[${Date()}]"
                stats = it
                persistStats()
            }
        }
    }

    private fun incrementTotal() {
        val total = stats
        total.totalLoadedAdCounter = total.totalLoadedAdCounter + 1
        total.timeOfDataCollection = System.currentTimeMillis()
    }

    /**
     * Counts a load without a miss.
     */
    fun refreshStats() {
        incrementTotal()
        persistStats()
        reportPeriodically()
    }

    private fun persistStats() {
        LevelPlayMissedAdStore.saveMissedAd(stats)
    }

    private fun sendStats(data: LevelPlayMissedAdData) {
        ErrorReporter.report(ErrorCode.LP_STAT, data.toString())
    }
}
