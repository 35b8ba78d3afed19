package com.mibefen.sdk.engine.features.clickthreshold

import e3.c_2

class ClickThresholdData {
    data class ClickThresholdFeatureFlag(
        @c_2("cti")
        val clickThresholdInterstitial: ClickThresholdSettingInfo?,
        @c_2("ctr")
        val clickThresholdRewarded: ClickThresholdSettingInfo?
    )

    data class ClickThresholdSettingInfo (
        @c_2("mc")
        val minClicks: Int?,
        @c_2("mdt")
        val minDisplayTime: Int?,
        @c_2("e")
        val enabled: Boolean?,
        @c_2("usan")
        val unsupportedAdNetworks: List<Int>?
    )

    /**
     * Reuses the cti/ctr keys of ClickThresholdFeatureFlag but holds per-group settings, so the
     * two shapes must not be swapped.
     */
    data class ClickThresholdSdkConfig(
        @c_2("cti")
        val clickThresholdInterstitial: ClickThresholdGroups?,
        @c_2("ctr")
        val clickThresholdRewarded: ClickThresholdGroups?
    )

    data class ClickThresholdGroups (
        @c_2("c")
        val clicksGroups: List<ClickThresholdGroupsItem>?,
        @c_2("e")
        val enabled: Boolean?
    )

    data class ClickThresholdGroupsItem (
        @c_2("noc")
        val numberOfUserClicks: Int?,
        @c_2("n")
        val networks: List<Int>?,
        @c_2("mdt")
        val minDisplayTime: Int?
    )

    /**
     * actualNumberOfClicks is a mutable data-class constructor property, so equals and hashCode
     * change as clicks are counted; don't key maps or sets on this item.
     */
    data class ClickThresholdItem(
        @c_2("noc")
        val numberOfUserClicks: Int,
        @c_2("mdt")
        val minDisplayTime: Int,
        // Runtime click counter, not serialized
        @Transient
        var actualNumberOfClicks: Int = 0
    )
}
