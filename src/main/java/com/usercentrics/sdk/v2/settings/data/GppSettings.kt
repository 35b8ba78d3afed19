/*
 * Serializable GPP configuration in which every property has a default, so fields missing from the
 * input decode to disabled, empty or null values.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
internal data class GppSettings(
    val enabled: Boolean = false,
    val applicableSections: List<Int> = listOf(),
    val uspV1: UspV1Settings? = null,
    val usNational: UsNationalSettings? = null,
    val usStateSettings: Map<String, UsStateSettings> = mapOf(),
    val mspaCoveredTransaction: Int? = null,
    val mspaServiceProviderMode: Int? = null,
    val mspaOptOutOptionMode: Int? = null,
    val gpcEnabled: Boolean = false,
) {
    companion object {
        /**
         * Shared instance built only from defaults: disabled, no sections, empty state map and
         * null MSPA values.
         */
        val default: GppSettings = GppSettings()
    }
}
