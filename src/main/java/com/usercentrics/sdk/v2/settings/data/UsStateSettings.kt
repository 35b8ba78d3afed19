/*
 * Holds one US state's notice, opt-out and consent values as integers, encoded and decoded through
 * kotlinx.serialization, where only stateCode must be present.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

/**
 * Omitted fields fall back to zero or an empty list, but the last two fall back to null, so their
 * absence stays distinct from zero.
 */
@Serializable
data class UsStateSettings(
    val stateCode: String,
    val saleOptOutNotice: Int = 0,
    val sharingOptOutNotice: Int = 0,
    val targetedAdvertisingOptOutNotice: Int = 0,
    val saleOptOut: Int = 0,
    val sharingOptOut: Int = 0,
    val targetedAdvertisingOptOut: Int = 0,
    val sensitiveDataProcessing: List<Int> = emptyList(),
    val knownChildSensitiveDataConsents: Int = 0,
    val personalDataConsents: Int? = null,
    val sensitiveDataLimitUseNotice: Int? = null
)
