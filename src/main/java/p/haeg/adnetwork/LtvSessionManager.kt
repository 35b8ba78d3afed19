/*
 * Tracks foreground time across app sessions in shared preferences. "stltv" holds the session
 * start, "ltltv" the latest foreground or background time, and "ltltvd" the accumulated foreground
 * seconds. Backgrounding adds the elapsed foreground seconds to that total. Foregrounding first
 * checks whether the last recorded time is older than the configured threshold; if it is, the
 * finished session is sent with the saved LTV ads and a new session is started. Both lifecycle
 * handlers run on lazyScope, and only when LTV is enabled.
 */
package p.haeg.adnetwork

import B5.N_2
import B5.g
import com.mibefen.sdk.engine.features.ltv.LtvMetaData
import com.mibefen.sdk.network.endpoints.LtvEndpoint

object LtvSessionManager {

    /**
     * Null until the app is foregrounded in this process; a background event before that records
     * the time but adds no duration.
     */
    private var lastForegroundTime: Long? = null
    /**
     * Starts as null so checkLastSession reloads the stored "ltltvd" total before this is first
     * added to.
     */
    private var totalForegroundSeconds: Int? = null

    fun storeSessionStart() {
        SharedPrefs.getInstance().apply {
            putLong("stltv", System.currentTimeMillis())
            putInt("ltltvd", 0)
        }
        // Zeroed in memory too, so later additions don't build on the old total.
        totalForegroundSeconds = 0
    }

    fun onApplicationBackgrounded() {
        if (AHConfig.blockListConfig.isLtvEnabled) {
            g.d(
                CoroutineScopes.lazyScope,
                N_2.b()
            ) {
                val now = System.currentTimeMillis()
                lastForegroundTime?.let { foregroundTime ->
                    val foregroundDuration = ((now - foregroundTime) / 1000).toInt()
                    totalForegroundSeconds =
                        totalForegroundSeconds?.plus(foregroundDuration) ?: foregroundDuration
                    SharedPrefs.getInstance().putInt(
                        "ltltvd",
                        totalForegroundSeconds!!
                    )
                }
                // Written even when no foreground time is known, so the next check measures from
                // this moment.
                SharedPrefs.getInstance().putLong(
                    "ltltv",
                    now
                )
            }
        }
    }

    fun onApplicationForegrounded() {
        if (AHConfig.blockListConfig.isLtvEnabled) {
            g.d(
                CoroutineScopes.lazyScope,
                N_2.b()
            ) {
                // Runs before "ltltv" is overwritten, so it still sees the previous background
                // time.
                checkLastSession()
                lastForegroundTime = System.currentTimeMillis()
                SharedPrefs.getInstance().putLong(
                    "ltltv",
                    lastForegroundTime!!
                )
            }
        }
    }

    fun checkLastSession() {
        val lastBackground = SharedPrefs.getInstance().getLong(
            "ltltv",
            0
        )
        val threshold = AHConfig.blockListConfig.getLtvThresholdMillis()

        // A stored 0 never counts as expired. With a 30,000 ms threshold, a time recorded 40,000
        // ms ago is expired.
        if (isSessionExpired(lastBackground, threshold)) {
            processLastSession(threshold)
        }
        // Skipped when processLastSession reached storeSessionStart, which already set the total
        // to 0.
        if (totalForegroundSeconds == null) {
            totalForegroundSeconds = SharedPrefs.getInstance().getInt(
                "ltltvd",
                0
            )
        }
    }

    fun onSessionStarted() {
        if (MibeFenInternal.isBlacklistAbsent) {
            storeSessionStart()
        }
    }

    private fun isSessionExpired(lastAppForegroundTime: Long, appForegroundThreshold: Long) =
        lastAppForegroundTime > 0 && System.currentTimeMillis() - lastAppForegroundTime > appForegroundThreshold

    private fun processLastSession(threshold: Long) {
        val lastSession = LtvMetaData(
            duration = SharedPrefs.getInstance().getInt("ltltvd", 0),
            start_session = SharedPrefs.getInstance().getLong("stltv", 0),
            end_session = SharedPrefs.getInstance().getLong(
                "ltltv",
                0
            ),
            threshold_time = threshold
        )
        val ltvAds = LtvAdStorage.readLtvAds()
        // With no saved ads nothing is sent and the session is not reset, so its duration keeps
        // growing.
        if (ltvAds.isEmpty()) return

        // Saved ads are deleted only inside the callback, which ignores its arguments.
        EndPointBinder.attachCallback(
            LtvEndpoint(lastSession, ltvAds)
        ) { _, _, _ ->
            g.d(
                CoroutineScopes.lazyScope,
                N_2.b()
            ) { LtvAdStorage.deleteLtvAds(ltvAds) }
        }
        // Starts the next session right after queuing the request, without waiting for the
        // callback.
        storeSessionStart()
    }

}
