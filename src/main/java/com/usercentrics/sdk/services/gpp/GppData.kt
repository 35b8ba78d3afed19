/*
 * Immutable snapshot of a GPP string with its applicable section ids and per-section field maps.
 */
package com.usercentrics.sdk.services.gpp

data class GppData(
    val gppString: String,
    val applicableSections: List<Int>,
    val sections: Map<String, Map<String, Any>>
)
