/*
 * Decides, for interstitial and rewarded ads only, which ad networks get a click threshold and
 * what its values are. reset loads a feature flag, a publisher config and an A/B fallback config
 * from shared config. The flag gates everything, because buildThresholds returns an empty map when
 * the format is not enabled. publisherFlowRules reads thresholds from sdkConfig, while
 * abTestingFlowRules reads them from fallbackConfig and also marks the format as loaded; both pass
 * through resolveThresholds and buildThresholds. All three configs start as null, so the rule
 * methods return only null or empty results until reset has run.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdFeatureFlag
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdGroups
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdItem
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdSdkConfig
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData.ClickThresholdSettingInfo
import p.haeg.adnetwork.AdNetworkRegistry
import p.haeg.adnetwork.MibeFenInternal
import p.haeg.adnetwork.AHConfig

class ClickThresholdFeature: AdNetworkRegistry<ClickThresholdItem>() {

    /**
     * Until reset sets it, featureFlag is null, so every format counts as disabled and every
     * network is allowed for interstitial and rewarded.
     */
    private var featureFlag: ClickThresholdFeatureFlag? = null
    private var sdkConfig: ClickThresholdSdkConfig? = null
    private var fallbackConfig: ClickThresholdSdkConfig? = null

    override fun isFormatBlocked(adFormat: AdFormat): Boolean {
        // The format is ignored: any format is blocked while there is no SDK configuration or the
        // SDK reports that it is idle.
        return MibeFenInternal.sdkConfiguration == null || MibeFenInternal.isIdle()
    }

    override fun isFormatEnabled(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            // A missing flag or a missing format entry reads as disabled.
            AdFormat.INTERSTITIAL -> featureFlag?.clickThresholdInterstitial?.enabled ?: false
            AdFormat.REWARDED -> featureFlag?.clickThresholdRewarded?.enabled ?: false
            else -> false
        }
    }

    /** The A/B test sets the rewarded thresholds itself, so the dynamic limits do not apply. */
    fun hasRewardedDefaultConfig(adFormat: AdFormat): Boolean =
        adFormat == AdFormat.REWARDED && fallbackConfig?.clickThresholdRewarded != null

    fun getClickThresholdSettingInfo(adFormat: AdFormat): ClickThresholdSettingInfo? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> featureFlag?.clickThresholdInterstitial
            AdFormat.REWARDED -> featureFlag?.clickThresholdRewarded
            else -> null
        }
    }

    override fun isNetworkReady(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            // The elvis binds before the comparison, so a missing entry counts as 0 clicks and is
            // not ready; only a positive click count is ready.
            AdFormat.INTERSTITIAL -> interstitialSdks?.get(adNetwork)?.numberOfUserClicks ?: 0 > 0
            AdFormat.REWARDED -> rewardedSdks?.get(adNetwork)?.numberOfUserClicks ?: 0 > 0
            else -> false
        }
    }

    override fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            // The network's getId is checked against that format's unsupported list, and with no
            // list the network is allowed.
            AdFormat.INTERSTITIAL -> !(featureFlag?.clickThresholdInterstitial?.unsupportedAdNetworks?.contains(adNetwork.getId())
                ?: false)

            AdFormat.REWARDED -> !(featureFlag?.clickThresholdRewarded?.unsupportedAdNetworks?.contains(adNetwork.getId())
                ?: false)

            else -> false
        }
    }

    override fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdItem>? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                resolveThresholds(adFormat, sdkConfig?.clickThresholdInterstitial)
            }

            AdFormat.REWARDED -> {
                resolveThresholds(adFormat, sdkConfig?.clickThresholdRewarded)
            }

            else -> return null
        }

    }

    fun resolveThresholds(
        adFormat: AdFormat,
        threshold: ClickThresholdGroups?
    ): Map<AdSdk, ClickThresholdItem>? {
        // An empty result is reported as null, so the caller sees no rules rather than an empty
        // rule set.
        val thresholds = buildThresholds(adFormat, threshold)
        return if (thresholds.isEmpty()) null else thresholds
    }

    override fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdItem>? {
        when (adFormat) {
            AdFormat.INTERSTITIAL -> {
                // There are three outcomes. Non-empty thresholds mark the format loaded and are
                // returned. An explicit enabled=false also marks it loaded but returns an empty
                // map. Anything else, including a null enabled or a missing fallback, returns null
                // and leaves the loaded flag as it was.
                val isEmpty = resolveThresholds(adFormat, fallbackConfig?.clickThresholdInterstitial)
                if (!isEmpty.isNullOrEmpty()) {
                    interstitialLoaded.set(true)
                    return isEmpty
                } else if (fallbackConfig?.clickThresholdInterstitial?.enabled == false) {
                    // Explicitly disabled: mark as loaded with no thresholds
                    interstitialLoaded.set(true)
                    return HashMap()
                }
                return null

            }

            AdFormat.REWARDED -> {
                // This follows the same three-way outcome as the interstitial branch, using the
                // rewarded fallback and the rewarded loaded flag.
                val isEmpty = resolveThresholds(adFormat, fallbackConfig?.clickThresholdRewarded)
                if (!isEmpty.isNullOrEmpty()) {
                    rewardedLoaded.set(true)
                    return isEmpty
                } else if (fallbackConfig?.clickThresholdRewarded?.enabled == false) {
                    rewardedLoaded.set(true)
                    return HashMap()
                }
                return null
            }

            else -> return null
        }
    }

    fun buildThresholds(
        adFormat: AdFormat,
        groups: ClickThresholdGroups?
    ): Map<AdSdk, ClickThresholdItem> {
        val thresholds: MutableMap<AdSdk, ClickThresholdItem> = LinkedHashMap()

        // A null enabled counts as on. A null groups object passes this check but has no click
        // groups, so the map stays empty.
        if (isFormatEnabled(adFormat) && groups?.enabled in listOf(null, true)) {
            val clickThresholds = groups?.clicksGroups ?: emptyList()
            if (clickThresholds.isNotEmpty()) {
                val adNetworkArray = getSdkList(adFormat)
                // Groups without networks apply to every SDK from getSdkList, and when several
                // such groups exist the last one wins.
                clickThresholds.filter { it.networks.isNullOrEmpty() }.forEach { group ->
                    for (adNetwork in adNetworkArray) {
                        thresholds[adNetwork] = ClickThresholdItem(
                            group.numberOfUserClicks ?: 100,
                            group.minDisplayTime ?: 100
                        )
                    }
                }
                // Network-specific groups run second, so they override the blanket values. For
                // example, a blanket group with 3 clicks plus a group for one network with 5
                // clicks gives that network 5 and every other listed SDK 3. Missing click or
                // display-time values default to 100.
                clickThresholds.filter { !it.networks.isNullOrEmpty() }.forEach { group ->
                    (group.networks ?: emptyList()).map { AdSdk.valueFrom(it) }.forEach {
                        thresholds[it] = ClickThresholdItem(
                            group.numberOfUserClicks ?: 100,
                            group.minDisplayTime ?: 100
                        )
                    }
                }
            }
        }
        return thresholds
    }

    /**
     * Always null, so this feature supplies no dashboard rules.
     */
    override fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdItem>? {
        return null
    }

    /**
     * Always null, so this feature supplies no developer rules.
     */
    override fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, ClickThresholdItem>? {
        return null
    }

    /**
     * This reloads all three configs from AHConfig. The feature flag and fallback are
     * replaced only when their JSON objects are present, so a missing object keeps the previous
     * value. sdkConfig is always reparsed.
     */
    override fun reset() {

        with(AHConfig) {
            blockListConfig.sdkSettings.optJSONObject("ff")?.let {
                featureFlag =
                    gson.fromJson(
                        it.toString(),
                        ClickThresholdFeatureFlag::class.java
                    )
            }

            // The label makes the assignment go to this feature's field, which matters if the with
            // receiver has a member of the same name, since that member would otherwise take
            // precedence.
            this@ClickThresholdFeature.sdkConfig = gson.fromJson(
                blockListConfig.sdkConfig.toString(),
                ClickThresholdSdkConfig::class.java
            )

            abTestingConfig.getConfig().optJSONObject("b")?.optJSONObject("f")?.let {
                fallbackConfig = gson.fromJson(it.toString(), ClickThresholdSdkConfig::class.java)
            }
        }

    }

}
