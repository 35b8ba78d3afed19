/*
 * Holds data models for high-CPM limits. The SDK config and the feature-flag payloads each hold
 * separate interstitial and rewarded entries, keyed by short JSON names. HighCpmLimit carries no
 * serialized names.
 */
package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

import com.google.gson.annotations.SerializedName

class HighCpmData {
    data class HighCpmSdkConfig(
        @field:SerializedName("hcpmi")
        val highCpmInterstitial: HighCpmItem?,
        @field:SerializedName("hcpmr")
        val highCpmRewarded: HighCpmItem?
    )

    /**
     * One ad type's limit: a CPM threshold, its currency and a nullable list of network ids.
     */
    data class HighCpmItem(
        @field:SerializedName("cur")
        val currency: String? = "USD",
        @field:SerializedName("n")
        val networks: List<Int>?,
        @field:SerializedName("cpm_v")
        val highCpmLimit: Double,
        @field:SerializedName("e")
        val enabled: Boolean?
    )

    /**
     * Only timeout is var, so it can change after construction.
     */
    data class HighCpmLimit(
        val value: Double = 0.0,
        var timeout: Int? = 0,
        val currency: String = "USD",
    )

    /**
     * Uses the same JSON keys as HighCpmSdkConfig but keeps only an enabled flag for each ad type.
     */
    data class HighCpmFeatureFlag(
        @field:SerializedName("hcpmi")
        val highCpmInterstitial: HighCpmSettingInfo?,
        @field:SerializedName("hcpmr")
        val highCpmRewarded: HighCpmSettingInfo?
    )

    data class HighCpmSettingInfo(
        @field:SerializedName("e")
        val enabled: Boolean?
    )
}
