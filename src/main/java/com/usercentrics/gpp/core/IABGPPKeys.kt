package com.usercentrics.gpp.core

/**
 * Each key string is the storage name for one header or SID value; sectionStringKey builds the
 * per-section key, so 7 gives "IABGPP_7_String".
 */
enum class IABGPPKeys(val key: String) {
    HDR_VERSION("IABGPP_HDR_Version"), // URL safe GPP string header "Version"
    HDR_GPP_STRING("IABGPP_HDR_GppString"), // URL safe GPP string header "GPP String"
    HDR_SECTIONS("IABGPP_HDR_Sections"), // URL safe GPP string header "Sections"
    GPP_SID("IABGPP_GppSID"); // The GPP Section ID

    companion object {

        /**
         * Version string kept alongside the stored keys.
         */
        const val GPP_VERSION = "1.1"

        /**
         * Builds the key under which the encoded string of the given section is stored.
         */
        fun sectionStringKey(sectionId: Int) = "IABGPP_${sectionId}_String"

        // GPP section IDs handled by the SDK
        val KNOWN_SECTION_IDS = listOf(
            7,
            13,
        )
    }
}
