/*
 * Holds a GPP API state snapshot whose defaults describe a loaded, hidden CMP with NOT_READY
 * signal status, no applicable or parsed sections, and the shared supported-API map.
 */
package com.usercentrics.sdk.services.gpp

/**
 * As a data class, copy() gives updated snapshots without changing the original.
 */
data class GppApiData(
    val cmpId: Int = CMP_ID,
    val cmpDisplayStatus: CmpDisplayStatus = CmpDisplayStatus.HIDDEN,
    val cmpStatus: CmpStatus = CmpStatus.LOADED,
    val signalStatus: SignalStatus = SignalStatus.NOT_READY,
    val supportedAPIs: Map<Int, String> = SUPPORTED_APIS,
    val applicableSections: List<Int> = emptyList(),
    val gppString: String = "",
    val parsedSections: Map<String, Map<String, Any?>> = emptyMap()
) {
    companion object {
        const val CMP_ID: Int = 5

        // Section id to API prefix
        val SUPPORTED_APIS: Map<Int, String> = mapOf(
            7 to "usnat",
            13 to "usfl",
        )
    }
}
