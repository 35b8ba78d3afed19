/*
 * Declares Gson-mapped click-threshold types nested in an outer class that holds no state. Two
 * shapes share the "cti" and "ctr" keys. One gives a single setting for each ad format, and the
 * other gives a list of click groups. Every field of the five nested types other than
 * ClickThresholdItem is nullable, so callers must null-check them.
 */
package com.mibefen.sdk.engine.features.clickthreshold

import com.google.gson.annotations.SerializedName

class ClickThresholdData {
    /**
     * Pairs the interstitial ("cti") and rewarded ("ctr") settings, and either may be null.
     */
    data class ClickThresholdFeatureFlag(
        @SerializedName("cti")
        val clickThresholdInterstitial: ClickThresholdSettingInfo?,
        @SerializedName("ctr")
        val clickThresholdRewarded: ClickThresholdSettingInfo?
    )

    data class ClickThresholdSettingInfo (
        @SerializedName("mc")
        val minClicks: Int?,
        @SerializedName("mdt")
        val minDisplayTime: Int?,
        @SerializedName("e")
        val enabled: Boolean?,
        @SerializedName("usan")
        val unsupportedAdNetworks: List<Int>?
    )

    data class ClickThresholdSdkConfig(
        @SerializedName("cti")
        val clickThresholdInterstitial: ClickThresholdGroups?,
        @SerializedName("ctr")
        val clickThresholdRewarded: ClickThresholdGroups?
    )

    /**
     * Holds the group list for one format plus an on/off flag, and either may be absent.
     */
    data class ClickThresholdGroups (
        @SerializedName("c")
        val clicksGroups: List<ClickThresholdGroupsItem>?,
        @SerializedName("e")
        val enabled: Boolean?
    )

    data class ClickThresholdGroupsItem (
        @SerializedName("noc")
        val numberOfUserClicks: Int?,
        @SerializedName("n")
        val networks: List<Int>?,
        @SerializedName("mdt")
        val minDisplayTime: Int?
    )

    /**
     * Gson skips actualNumberOfClicks because it is transient, and it is the only mutable field
     * here.
     */
    data class ClickThresholdItem(
        @SerializedName("noc")
        val numberOfUserClicks: Int,
        @SerializedName("mdt")
        val minDisplayTime: Int,
        // Runtime click counter, not serialized
        @Transient
        var actualNumberOfClicks: Int = 0
    )
}
