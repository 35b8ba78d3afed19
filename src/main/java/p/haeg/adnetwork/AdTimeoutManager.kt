/*
 * Resolves per-network timeouts for rewarded and interstitial ads from several sources: A/B test
 * details, the block-list sdkConfig JSON, the SDK configuration's time limits and the
 * integration-dashboard time limits. Every source ends in parseTimeouts, which turns a map from
 * timeout to network list into a map from network to timeout. An empty list in that map stands for
 * every network in the format's default list. The flow-rule methods return null when their source
 * yields nothing, and some of them set a loaded flag (timeoutApplied, interstitialLoaded,
 * rewardedLoaded) when they do yield timeouts. The inherited rewardedSdks and interstitialSdks
 * maps back the readiness and has* checks.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.TimeLimitConfig
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class AdTimeoutManager : AdNetworkRegistry<Int>() {

    /**
     * Set only by publisherFlowRules. reset swaps in a new false instance, so a reference taken
     * earlier keeps its old value.
     */
    var timeoutApplied: AtomicBoolean = AtomicBoolean(false)

    override fun reset() {
        timeoutApplied = AtomicBoolean(false)
    }

    /**
     * A format is enabled only when blockListConfig exists and its flag for that format is true; a
     * null config, or any format other than these two, gives false.
     */
    override fun isFormatEnabled(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            AdFormat.REWARDED -> with(AHConfig.blockListConfig) {
                this?.isRewardedEnabled() ?: false
            }

            AdFormat.INTERSTITIAL -> with(AHConfig.blockListConfig) {
                this?.isInterstitialEnabled() ?: false
            }

            else -> false
        }
    }

    /**
     * Returns false (not blocked) only when a configuration is present, the engine is not idle and
     * the format is in its ad formats; every other case blocks the format.
     */
    override fun isFormatBlocked(adFormat: AdFormat): Boolean {
        with(MibeFenInternal) {
            if (sdkConfiguration != null && !isIdle()) {
                if (ClassAvailability.containsAdFormat(sdkConfiguration?.getAdFormats(), adFormat)) return false
            }
            return true
        }
    }

    /**
     * Rewarded checks fcrAdSdks and interstitial checks usedAdSdks. A network is allowed when it
     * is absent from that list, so a null list allows every network, while other formats are never
     * allowed.
     */
    override fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            AdFormat.REWARDED -> !AHConfig.blockListConfig.fcrAdSdks
                .orEmpty()
                .contains(adNetwork)

            AdFormat.INTERSTITIAL -> !AHConfig.blockListConfig.usedAdSdks
                .orEmpty()
                .contains(adNetwork)

            else -> false
        }
    }

    /**
     * A network is ready only when its stored timeout is above zero; a missing map or missing
     * entry counts as 0, so it is not ready.
     */
    override fun isNetworkReady(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            AdFormat.REWARDED -> (rewardedSdks?.get(adNetwork) ?: 0) > 0
            AdFormat.INTERSTITIAL -> (interstitialSdks?.get(adNetwork) ?: 0) > 0
            else -> false
        }
    }

    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> getInterstitialTimeouts()
            AdFormat.REWARDED -> getRewardedTimeouts()
            else -> null
        }
    }

    /**
     * Returns the timeouts defined in the SDK configuration for the given ad format
     */
    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        // Timeouts are parsed only when the configuration has a non-empty time-limit map with an
        // entry for this format; otherwise the result is null without parsing.
        val timeoutsWithFallback = if (
            with(MibeFenInternal) {
                sdkConfiguration?.getTimeLimitConfigs()
                    ?.takeIf { it.isNotEmpty() }?.containsKey(adFormat) == true
            }
        ) {
            with(MibeFenInternal) {
                parseTimeouts(
                    sdkConfiguration?.getTimeLimitConfigs()?.get(adFormat)?.timeLimitInSeconds,
                    getSdkList(adFormat)
                )
            }
        } else {
            null
        }
        // An empty parse result becomes null, so callers treat it as no rule.
        return timeoutsWithFallback.takeIf { !it.isNullOrEmpty() }
    }

    /**
     * This method is used to extract the timeouts data from the sdk config json
     */
    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        // Reads the block-list sdkConfig under the format's key; timeoutApplied is set only when
        // at least one network gets a timeout.
        val jsonObtainedTimeouts =
            parseTimeouts(adFormat, AHConfig.blockListConfig.sdkConfig)
        return if (jsonObtainedTimeouts.isNotEmpty()) {
            timeoutApplied.set(true)
            jsonObtainedTimeouts
        } else {
            null
        }
    }

    /**
     * A non-empty set of A/B-test timeouts marks the interstitial config as loaded and is returned
     * as is.
     */
    fun getInterstitialTimeouts(): Map<AdSdk, Int>? {
        val jsonObtainedTimeouts =
            parseTimeouts(AdFormat.INTERSTITIAL, AHConfig.abTestingConfig.getTestDetails())
        return if (jsonObtainedTimeouts.isNotEmpty()) {
            interstitialLoaded.set(true)
            jsonObtainedTimeouts
        } else {
            // With no timeouts, a "tli" object whose "e" is false still marks the config as loaded
            // and returns an empty map. This tells an explicit off apart from a missing or enabled
            // test, which gives null.
            AHConfig.abTestingConfig.getTestDetails()?.let {
                val tliObject: JSONObject? = it.optJSONObject("tli")
                tliObject?.let { if (it.has("e")) it else null }?.let {
                    if (!it.getBoolean("e")) {
                        interstitialLoaded.set(true)
                        return HashMap()
                    }
                }
            }
            null
        }
    }

    /**
     * Follows the same flow as getInterstitialTimeouts, using the "tlr" key and rewardedLoaded.
     */
    fun getRewardedTimeouts(): Map<AdSdk, Int>? {
        val jsonObtainedTimeouts =
            parseTimeouts(AdFormat.REWARDED, AHConfig.abTestingConfig.getTestDetails())
        return if (jsonObtainedTimeouts.isNotEmpty()) {
            rewardedLoaded.set(true)
            jsonObtainedTimeouts
        } else {
            AHConfig.abTestingConfig.getTestDetails()?.let {
                val tlrObject: JSONObject? = it.optJSONObject("tlr")
                tlrObject?.let { if (it.has("e")) it else null }?.let {
                    if (!it.getBoolean("e")) {
                        rewardedLoaded.set(true)
                        return HashMap()
                    }
                }
            }
            null
        }
    }

    /**
     * True only when interstitialSdks is non-null and has at least one entry.
     */
    fun hasInterstitialTimeouts(): Boolean {
        val sdks = interstitialSdks
        return sdks?.run { takeIf { it.isNotEmpty() } } != null
    }

    /**
     * Counts entries, not distinct values, so two networks with the same timeout still give true.
     */
    fun hasMultipleInterstitialTimeouts(): Boolean {
        val sdks = interstitialSdks
        val values: List<Int> = sdks?.values?.toList() ?: listOf()
        return values.size > 1
    }

    fun hasRewardedTimeouts(): Boolean {
        val sdks = rewardedSdks
        return sdks?.takeIf { it.isNotEmpty() }?.let { true } ?: false
    }

    fun hasMultipleRewardedTimeouts(): Boolean {
        val sdks = rewardedSdks
        val values: List<Int> = sdks?.values?.toList() ?: listOf()
        return values.size > 1
    }

    /**
     * Prints each map as NAME=value pairs, or None when the map is null; an empty map prints as an
     * empty string.
     */
    override fun toString(): String {
        val interstitialTimeouts = interstitialSdks?.entries?.joinToString(separator = ", ") {
            "${it.key.name}=${it.value}"
        } ?: "None"

        val rewardedTimeouts = rewardedSdks?.entries?.joinToString(separator = ", ") {
            "${it.key.name}=${it.value}"
        } ?: "None"

        return """
        Interstitial Timeouts: $interstitialTimeouts
        Rewarded Timeouts: $rewardedTimeouts
    """.trimIndent()
    }

    /**
     * Dashboard limits apply only to formats enabled in MibeFenInternal that have a limit entry;
     * an empty parse becomes null.
     */
    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, Int>? {
        if (!MibeFenInternal.isAdFormatEnabled(adFormat)) return null
        if (MibeFenInternal.timeLimits.isEmpty()) return null
        if (!MibeFenInternal.timeLimits.containsKey(adFormat)) return null
        return parseTimeouts(
            MibeFenInternal.timeLimits.get(adFormat)?.timeLimitInSeconds,
            getSdkList(adFormat)
        ).takeIf { it.isNotEmpty() }
    }

    /**
     * Picks the JSON key from the format ("tli" for interstitial, "tlr" for rewarded, blank
     * otherwise), then expands the parsed config against the format's default network list.
     */
    fun parseTimeouts(
        adFormat: AdFormat,
        dataSet: JSONObject?,
    ): Map<AdSdk, Int> {
        val jsonObtainedTimeouts = parseTimeLimitConfig(
            adFormat, when {
                adFormat == AdFormat.INTERSTITIAL -> "tli"
                adFormat == AdFormat.REWARDED -> "tlr"
                else -> ""
            }, dataSet
        )
        return parseTimeouts(
            jsonObtainedTimeouts?.timeLimitInSeconds,
            getSdkList(adFormat)
        )
    }

    /**
     * Works in two passes. First, each timeout with an empty network list is given to every
     * network in defaultAdSdkList; then timeouts with explicit lists overwrite those entries, so
     * specific rules win over the catch-all whatever the map order. Example: {30: [], 10: [A]}
     * with default list [A, B] gives A=10, B=30.
     */
    fun parseTimeouts(
        timeoutsAdSdk: Map<Int, List<AdSdk>>?,
        defaultAdSdkList: List<AdSdk>,
    ): Map<AdSdk, Int> {
        val timeouts = mutableMapOf<AdSdk, Int>()
        timeoutsAdSdk?.let { original ->
            original.entries
                .filter { entry ->
                    entry.value.isEmpty()
                }
                .forEach { entry ->
                    val customInt = entry.key
                    defaultAdSdkList.forEach { adSdk ->
                        timeouts[adSdk] = customInt
                    }
                }
        }
        // If one network appears under two timeouts, the entry that comes later in the map's
        // iteration order wins.
        timeoutsAdSdk?.let { original ->
            original.entries
                .filter { entry ->
                    entry.value.isNotEmpty()
                }
                .forEach { entry ->
                    val customInt = entry.key
                    val customList = entry.value
                    customList.forEach { adSdk ->
                        timeouts[adSdk] = customInt
                    }
                }
        }
        return timeouts
    }

    fun parseTimeLimitConfig(
        adFormat: AdFormat,
        configKey: String,
        data: JSONObject?,
    ): TimeLimitConfig? {
        // The object counts only when its "e" flag is true; a missing key, a missing flag or a
        // false flag returns null.
        val configObject = data?.optJSONObject(configKey)?.let {
            if (it.optBoolean("e")) it else null
        } ?: return null
        return TimeLimitConfig(adFormat).apply {
            configObject.optJSONArray("tl")?.let {
                val tlList = it
                // Each array element adds one timeout entry. Elements that are not objects are
                // skipped, and a missing "t" gives 0.
                for (index in 0 until tlList.length()) {
                    val tlObject =
                        tlList.optJSONObject(index) ?: continue
                    val time = tlObject.optInt("t", 0)
                    // Network ids that are missing or not numeric are skipped
                    val networks = tlObject.optJSONArray("n")?.let { networkArray ->
                        IntArray(networkArray.length()) { networkArray.optInt(it, -1) }
                            .filter { it != -1 }
                            .toIntArray()
                    } ?: IntArray(0)
                    // The ids are mapped to AdSdk values and appended with this element's time; an
                    // element without an "n" array passes an empty id array.
                    val adSdkIdentifiers = networks.let { AdSdk.valueFrom(it) }
                    this.appendConfig(time, adSdkIdentifiers)
                }
            }
        }
    }
}
