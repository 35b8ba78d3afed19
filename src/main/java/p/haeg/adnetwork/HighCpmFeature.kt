/*
 * Builds per-network high-CPM limits for interstitial and rewarded ads from JSON config parsed
 * with gson. reset must run first: it fills the three config fields, and until then every rule
 * method returns null. Publisher rules come from the main config and A/B-testing rules from the
 * alternate one. Both go through buildLimits, which yields nothing unless the feature flag enables
 * the format.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmData.HighCpmFeatureFlag
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmData.HighCpmItem
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmData.HighCpmLimit
import com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm.HighCpmData.HighCpmSdkConfig

class HighCpmFeature : AdNetworkRegistry<HighCpmLimit>() {

    /**
     * Parsed from the "ff" object of sdkSettings; reset leaves it unchanged when that object is
     * absent.
     */
    private var featureFlag: HighCpmFeatureFlag? = null
    private var sdkConfig: HighCpmSdkConfig? = null
    /**
     * Read from nested objects of the A/B-testing config; like featureFlag, it keeps its previous
     * value when they are missing.
     */
    private var altSdkConfig: HighCpmSdkConfig? = null

    override fun reset() {
        AHConfig.let { config ->
            config.blockListConfig.sdkSettings.optJSONObject("ff")?.let {
                featureFlag = gson.fromJson(
                    it.toString(),
                    HighCpmFeatureFlag::class.java
                )
            }
            // Unlike the other two fields, this one is overwritten on every reset.
            sdkConfig = gson.fromJson(
                config.blockListConfig.sdkConfig.toString(),
                HighCpmSdkConfig::class.java
            )

            config.abTestingConfig.getConfig().optJSONObject("b")?.let { abType ->
                abType.optJSONObject("f")?.let {
                    altSdkConfig = gson.fromJson(
                        it.toString(),
                        HighCpmSdkConfig::class.java
                    )
                }
            }

        }

    }

    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmLimit>? {
        return null
    }

    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmLimit>? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                // Nonempty limits mark the format loaded and are returned. Failing that, an
                // alternate item with enabled explicitly false also marks it loaded but yields an
                // empty map. A missing item, or one whose enabled is null or true, returns null
                // without marking.
                filterLimits(adFormat, altSdkConfig?.highCpmInterstitial)
                    .takeIf { it?.isNotEmpty() == true }
                    ?.also { interstitialLoaded.set(true) }
                    ?: altSdkConfig?.highCpmInterstitial?.takeIf { it.enabled == false }
                        ?.let {
                            interstitialLoaded.set(true)
                            hashMapOf<AdSdk, HighCpmLimit>()
                        }
            }


            AdFormat.REWARDED -> {
                // Same rules as the interstitial branch, using highCpmRewarded and rewardedLoaded.
                filterLimits(adFormat, altSdkConfig?.highCpmRewarded)
                    .takeIf { it?.isNotEmpty() == true }
                    ?.also { rewardedLoaded.set(true) }
                    ?: altSdkConfig?.highCpmRewarded?.takeIf { it.enabled == false }
                        ?.let {
                            rewardedLoaded.set(true)
                            hashMapOf<AdSdk, HighCpmLimit>()
                        }
            }

            else -> {
                null
            }
        }
    }

    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmLimit>? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                // Unlike the A/B path, this never sets a loaded flag.
                filterLimits(adFormat, sdkConfig?.highCpmInterstitial)
            }


            AdFormat.REWARDED -> {
                filterLimits(adFormat, sdkConfig?.highCpmRewarded)
            }

            else -> {
                null
            }
        }
    }

    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, HighCpmLimit>? {
        return null
    }

    override fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return true
    }

    override fun isNetworkReady(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            // A network with no entry counts as 0.0, so it is ready only with a positive limit;
            // the 0.0 limit that buildLimits gives unlisted networks also means not ready.
            AdFormat.INTERSTITIAL -> (interstitialSdks?.get(adNetwork)?.value
                ?: 0.0) > 0.0

            AdFormat.REWARDED -> (rewardedSdks?.get(adNetwork)?.value
                ?: 0.0) > 0.0

            else -> false
        }
    }

    /**
     * Blocked whenever the SDK configuration is absent or MibeFenInternal reports idle; the format
     * argument is not used.
     */
    override fun isFormatBlocked(adFormat: AdFormat) =
        MibeFenInternal.sdkConfiguration == null || MibeFenInternal.isIdle()

    /**
     * Only the feature flag decides: a missing flag, item or enabled value gives false, as does
     * any format other than interstitial or rewarded.
     */
    override fun isFormatEnabled(adFormat: AdFormat): Boolean {
        when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                featureFlag?.highCpmInterstitial?.enabled?.let {
                    return it
                }
            }

            AdFormat.REWARDED -> {
                featureFlag?.highCpmRewarded?.enabled?.let {
                    return it
                }
            }

            else -> {
                return false
            }
        }
        return false
    }


    /**
     * Turns an empty result into null, so callers see no rules.
     */
    private fun filterLimits(
        adFormat: AdFormat,
        input: HighCpmItem?
    ): Map<AdSdk, HighCpmLimit>? =
        buildLimits(adFormat, input)
            .takeIf { it.isNotEmpty() }

    private fun buildLimits(adFormat: AdFormat, input: HighCpmItem?): Map<AdSdk, HighCpmLimit> {

        val listLimits = mutableMapOf<AdSdk, HighCpmLimit>()

        // Needs the format enabled by the flag and an item whose enabled is not explicitly false;
        // a null enabled counts as on.
        if (isFormatEnabled(adFormat) && input != null && input.enabled != false) {
            val availableSdkList = getSdkList(adFormat)
            val networkIds = input.networks

            if (!networkIds.isNullOrEmpty()) {
                // Listed networks get the configured limit, all others a zero limit.
                availableSdkList.forEach {
                    listLimits[it] = HighCpmLimit(0.0, currency = input.currency ?: "USD")
                }

                // Example: with available A, B and C, and networks naming A and an unknown id, A
                // gets the configured limit while B and C get 0.0. The unknown id is skipped
                // because valueFrom returns null, and a recognised id outside the available list
                // is still added.
                networkIds.forEach { networkId ->
                    AdSdk.valueFrom(networkId)
                        ?.let { adSdk ->
                            listLimits[adSdk] = HighCpmLimit(
                                input.highCpmLimit,
                                currency = input.currency ?: "USD"
                            )
                        }
                }
            } else {
                // With no network list, every available SDK gets the configured limit; currency
                // falls back to USD.
                availableSdkList.forEach {
                    listLimits[it] = HighCpmLimit(
                        input.highCpmLimit,
                        currency = input.currency ?: "USD"
                    )
                }
            }
        }

        return listLimits
    }

}
