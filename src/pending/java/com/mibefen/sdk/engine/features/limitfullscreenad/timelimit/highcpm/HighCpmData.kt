package com.mibefen.sdk.engine.features.limitfullscreenad.timelimit.highcpm

import json.JsonKey

class HighCpmData {
    data class HighCpmSdkConfig(
        @field:JsonKey("hcpmi")
        val highCpmInterstitial: HighCpmItem?,
        @field:JsonKey("hcpmr")
        val highCpmRewarded: HighCpmItem?
    )

    /**
     * Entry of HighCpmSdkConfig; currency defaults to "USD" only when the value is absent at
     * construction, while highCpmLimit is non-null and must always be given.
     */
    data class HighCpmItem(
        @field:JsonKey("cur")
        val currency: String? = "USD",
        @field:JsonKey("n")
        val networks: List<Int>?,
        @field:JsonKey("cpm_v")
        val highCpmLimit: Double,
        @field:JsonKey("e")
        val enabled: Boolean?
    )

    /**
     * Both value and timeout default to zero when unset; timeout is mutable and nullable.
     */
    data class HighCpmLimit(
        val value: Double = 0.0,
        var timeout: Int? = 0,
        val currency: String = "USD",
    )

    /**
     * Reuses the SdkConfig keys, holding only each format's enabled flag.
     */
    data class HighCpmFeatureFlag(
        @field:JsonKey("hcpmi")
        val highCpmInterstitial: HighCpmSettingInfo?,
        @field:JsonKey("hcpmr")
        val highCpmRewarded: HighCpmSettingInfo?
    )

    data class HighCpmSettingInfo(
        @field:JsonKey("e")
        val enabled: Boolean?
    )
}
