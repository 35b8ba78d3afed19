/*
 * Holds the latest revenue payload for one ad and compares it with a cached high-CPM limit. The
 * constructor subscribes to ON_REVENUE_EXTRACTED, so each non-null payload on the bus replaces the
 * stored JSON, and unregisterListener undoes this. isHighCpmLimitExceeded stores the limit that
 * reportHighCpmIncident reads, so calling it first is what gives the incident a non-null limit.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmData.HighCpmLimit
import org.json.JSONObject

internal class RevenueTracker(
    eventBus: EventBus?,
    private val adFormat: AdFormat,
    private val mediation: AdSdk,
    private val adNetwork: AdSdk,
    revenueData: JSONObject? = null
) {
    private var highCpmLimit: HighCpmLimit? = null

    private var eventBus: EventBus? = eventBus
    private var revenueData: JSONObject? = revenueData
    private val defaultRevenue = 1000.0

    init {
        eventBus?.collect(AdLifecycleEvent.ON_REVENUE_EXTRACTED, ::onRevenueExtracted)
    }

    /**
     * A null payload is ignored, so the previous revenue data stays in place.
     */
    private fun onRevenueExtracted(revenueData: JSONObject?) {
        revenueData?.let {
            this@RevenueTracker.revenueData = it
        }
    }

    /**
     * Afterwards reportHighCpmIncident posts nothing and getRevenue returns the default, because
     * both the bus and the data are null.
     */
    fun unregisterListener() {
        eventBus?.unregister(AdLifecycleEvent.ON_REVENUE_EXTRACTED, ::onRevenueExtracted)
        eventBus = null
        revenueData = null
    }

    /**
     * True only when the format and network are eligible and a cached limit exists whose value is
     * at most the revenue; for example, a limit of 500.0 with no revenue data compares 500.0 <=
     * 1000.0 and returns true.
     */
    fun isHighCpmLimitExceeded(): Boolean {
        if (MibeFenInternal.defaultState.isEligible(adFormat, adNetwork)) {
            highCpmLimit = MibeFenInternal.defaultState.getCachedAd(adFormat, adNetwork)
            return highCpmLimit?.let {
                it.value <= getRevenue()
            } ?: false
        }
        return false
    }

    fun reportHighCpmIncident(timeout: Long) {
        val incidentInfo = HighCpmIncidentInfo(
            timeout = timeout,
            revenue = getRevenue(),
            highCpmLimit = highCpmLimit?.value,
            currency = "USD"
        )
        eventBus?.post(AdLifecycleEvent.ON_HIGH_CPM_INCIDENT, incidentInfo)
    }

    /**
     * The payload's revenue is used only when that mediation's precision field matches; a null
     * payload, an unlisted mediation, a non-matching precision or a missing revenue key all give
     * 1000.0.
     */
    private fun getRevenue(): Double {
        return revenueData?.let {
            return when (mediation) {
                AdSdk.GAM, AdSdk.ADMOB -> {
                    if (AdPrecision.isPrecise(it.optString("precision"))) {
                        it.optDouble("revenue", defaultRevenue)
                    } else {
                        defaultRevenue
                    }
                }

                AdSdk.MAX, AdSdk.APPLOVIN -> {
                    // The comparison ignores case, so "EXACT" matches too.
                    if (it.optString("revenuePrecision").equals("exact", true)) {
                        it.optDouble("revenue", defaultRevenue)
                    } else {
                        defaultRevenue
                    }
                }

                AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
                    if (it.optString("precision").equals("BID", true)) {
                        it.optDouble("revenue", defaultRevenue)
                    } else {
                        defaultRevenue
                    }
                }

                else -> defaultRevenue
            }
        } ?: defaultRevenue
    }

    internal data class HighCpmIncidentInfo(
        val timeout: Long,
        val revenue: Double? = 0.0,
        val highCpmLimit: Double? = 0.0,
        val currency: String? = "USD"
    ) {
        override fun toString(): String =
            "HighCpmIncidentInfo(timeout=$timeout, revenue=$revenue, highCpmLimit=$highCpmLimit, currency=$currency)"
    }
}
