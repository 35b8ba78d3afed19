/*
 * Builds a snapshot of the SDK's runtime state as an org.json JSONObject. collect() reads global
 * state from MibeFenInternal, AHConfig, GlobalParams and AdapterRegistry and holds none of its
 * own. It builds one AdNetwork per registered adapter and a fixed list of feature flags, then
 * wraps schema, SDK, publisher and blocklist details in a Meta. The assembled PimpData is
 * serialized with Gson and parsed back into a JSONObject.
 */
package com.mibefen.sdk.configuration.model.pimp

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.unity.mediation.AHUnityMediators
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import p.haeg.adnetwork.AdapterRegistry
import p.haeg.adnetwork.MibeFenInternal
import p.haeg.adnetwork.ClassAvailability
import p.haeg.adnetwork.GlobalParams
import p.haeg.adnetwork.AHConfig

data class PimpData(
    val adNetworks: List<AdNetwork>,
    val meta: Meta,
    val features: List<FeatureFlag>
) {
    companion object {
        /**
         * JSONException comes from rebuilding a JSONObject out of the Gson string.
         */
        @Throws(JSONException::class)
        fun collect(): JSONObject? {
            val adNetworks = mutableListOf<AdNetwork>()
            // The map key adNetwork is used for every per-network lookup below, while id and name
            // come from the adapter's adSdk.
            for ((adNetwork, adapter) in AdapterRegistry.getAdapterList()) {
                val adSdk = adapter.adSdk.getLowerCaseName()
                val id = adapter.adSdk.getId()
                // Only an adapter whose status is exactly COMPLETE counts as enabled; any other
                // status gives false.
                val isEnabled = adapter.getAdapterStatus() == AdapterStatus.COMPLETE
                // A missing map or missing entry yields 0, so every network gets a number here.
                val instrumented =
                    MibeFenInternal.metricsTracker.interstitialSdks?.get(adNetwork) ?: 0
                val version = adapter.getAdapterVersion()
                val banner = MibeFenInternal.metricsTracker.rewardedSdks?.get(adNetwork) ?: 0
                // These stay null when absent, and Gson omits null fields by default, so such keys
                // are missing from the JSON.
                val clickThresholdInterstitial =
                    MibeFenInternal.clickThreshold.interstitialSdks?.get(adNetwork)
                val clickThresholdRewarded =
                    MibeFenInternal.clickThreshold.rewardedSdks?.get(adNetwork)
                // The amount is taken from the entry's value, with 0.0 when the map, the entry or
                // its value is missing.
                val highCpmInterstitialAmount =
                    MibeFenInternal.defaultState.interstitialSdks?.get(adNetwork)?.value ?: 0.0
                val highCpmRewardedAmount =
                    MibeFenInternal.defaultState.rewardedSdks?.get(adNetwork)?.value ?: 0.0
                adNetworks.add(
                    AdNetwork(
                        id,
                        adSdk,
                        isEnabled,
                        instrumented,
                        version,
                        banner,
                        clickThresholdInterstitial,
                        clickThresholdRewarded,
                        highCpmInterstitialAmount,
                        highCpmRewardedAmount
                    )
                )
            }

            // Eight flags are added in a fixed order. Each takes a name, a boolean from
            // configuration or map presence, and a boolean from a runtime isFormatEnabled or
            // config check.
            val features = mutableListOf<FeatureFlag>()
            // If sdkConfiguration is null, null is passed to containsFormat as the format list.
            features.add(
                FeatureFlag(
                    "tlr",
                    ClassAvailability.containsFormat(
                        MibeFenInternal.sdkConfiguration?.getAdFormats(),
                        AdFormat.REWARDED
                    ),
                    MibeFenInternal.metricsTracker.isFormatEnabled(AdFormat.REWARDED)
                )
            )
            features.add(
                FeatureFlag(
                    "tli",
                    ClassAvailability.containsFormat(
                        MibeFenInternal.sdkConfiguration?.getAdFormats(),
                        AdFormat.INTERSTITIAL
                    ),
                    MibeFenInternal.metricsTracker.isFormatEnabled(AdFormat.INTERSTITIAL)
                )
            )
            // Without an sdkConfiguration, the first APS value is false.
            features.add(
                FeatureFlag(
                    "aps",
                    MibeFenInternal.sdkConfiguration?.isApsEnabled ?: false,
                    AHConfig.blockListConfig.isApsEnabled
                )
            )
            // The first LTV value is hard-coded to true, so only the second one varies.
            features.add(
                FeatureFlag(
                    "ltv",
                    true,
                    AHConfig.blockListConfig.isLtvEnabled
                )
            )
            // The first value is true only when the map is non-null and has at least one entry.
            features.add(
                FeatureFlag(
                    "ct_i",
                    !MibeFenInternal.clickThreshold.interstitialSdks.isNullOrEmpty(),
                    MibeFenInternal.clickThreshold.isFormatEnabled(AdFormat.INTERSTITIAL)
                )
            )
            features.add(
                FeatureFlag(
                    "ct_r",
                    !MibeFenInternal.clickThreshold.rewardedSdks.isNullOrEmpty(),
                    MibeFenInternal.clickThreshold.isFormatEnabled(AdFormat.REWARDED)
                )
            )
            features.add(
                FeatureFlag(
                    "hcpmi",
                    !MibeFenInternal.defaultState.interstitialSdks.isNullOrEmpty(),
                    MibeFenInternal.defaultState.isFormatEnabled(AdFormat.INTERSTITIAL)
                )
            )
            features.add(
                FeatureFlag(
                    "hcpmr",
                    !MibeFenInternal.defaultState.rewardedSdks.isNullOrEmpty(),
                    MibeFenInternal.defaultState.isFormatEnabled(AdFormat.REWARDED)
                )
            )

            val blocklist =
                Bl(
                    AHConfig
                        .blockListConfig.getActiveState().get(),
                    AHConfig.blockListHolder.getString("accountType"),
                    AHConfig.blockListConfig.blVersion
                )

            val publisher =
                Publisher(
                    GlobalParams.packageName ?: "",
                    GlobalParams.appVersionName ?: ""
                )

            // Domains are joined with commas, e.g. ["a.com","b.com"] gives "a.com,b.com". An empty
            // list gives "", and a missing configuration, debug section or list gives "none".
            val debugInfo = DebugInfo(
                blockAll = MibeFenInternal.isSessionFlag,
                enable = MibeFenInternal.isDebugMode,
                blockDomains = MibeFenInternal.sdkConfiguration?.getDebug()
                    ?.getBlockDomains()?.joinToString(",") ?: "none",
                reportAll = MibeFenInternal.isBackgroundFlag
            )

            // A missing or blank config_ts reads as 0.
            val config = Config(
                AHConfig.sdkConfig.isLoaded(),
                AHConfig.sdkHolder
                    .getStringOrDefault("config_js", ""),
                AHConfig.sdkHolder
                    .getString("config_ts").toLongOrNull() ?: 0L
            )

            // The class check runs before AHUnityMediators is touched, so no Unity call is made
            // when that class is absent. The result is "none" then, or when getUnityVersion
            // returns null.
            val sdk =
                Sdk(
                    config = config,
                    debugInfo = debugInfo,
                    unityVersion = if (!ClassAvailability.isClassAvailable("com.mibefen.unity.mediation.AHUnityMediators")) "none" else AHUnityMediators.getUnityVersion()
                        ?: "none",
                    sdkVersion = "2.31.1",
                    isFreshInstall = MibeFenInternal.isBlacklistAbsent
                )

            // Schema() supplies its default version string.
            val meta = Meta(Schema(), sdk, publisher, blocklist)

            val pimpData = PimpData(adNetworks, meta, features)
            // Gson names JSON keys after the Kotlin properties. The JSON string is parsed back so
            // callers receive a JSONObject.
            val json = Gson().toJson(pimpData)
            return JSONObject(json)
        }
    }
}
