/*
 * Holds one ad network's settings as an immutable data class; only ct_i and ct_r may be omitted,
 * defaulting to null, while every other field must be supplied.
 */
package com.mibefen.sdk.configuration.model.pimp

import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData

data class AdNetwork(
    val id: Int,
    val name: String,
    val support: Boolean,
    val tli: Int,
    val version: String,
    val tlr: Int,
    val ct_i: ClickThresholdData.ClickThresholdItem? = null,
    val ct_r: ClickThresholdData.ClickThresholdItem? = null,
    val hcpmi: Double,
    val hcpmr: Double
)
