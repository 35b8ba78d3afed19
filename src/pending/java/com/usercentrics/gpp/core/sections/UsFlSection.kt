package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType

/**
 * US Florida Section implementation (Section ID: 13)
 * 
 * This section extends the US State-specific section with the
 * Florida field layout.
 */
class UsFlSection : UsStateSection() {

    companion object {
        /**
         * Decode a US Florida section directly from an encoded string
         * 
         * @param encodedString The encoded string to decode (section portion only)
         * @return Decoded UsFlSection instance
         * @throws GppDecodingError If decoding fails
         * @throws GppFieldError If field decoding fails
         */
        @Throws(GppDecodingError::class, GppFieldError::class)
        fun decode(encodedString: String): UsFlSection {
            // A new instance already holds every default, set by the init block.
            val section = UsFlSection()
            // Any GppDecodingError or GppFieldError from here propagates to the caller, and no
            // partial section is returned.
            section.decodeWithGpc(encodedString)
            return section
        }
    }

    /**
     * Fixed at 13 for the Florida section. The core fields total 46 bits: 6 for Version, 5×2 for
     * notices and opt-outs, 8×2 and 3×2 for the two arrays, and 4×2 for the trailing fields.
     */
    override val sectionId: Int = 13
    override val sectionName: String = "usfl"

    /**
     * Core field definitions for US Florida section
     */
    override val coreFieldDefinitions: List<FieldDefinition> = listOf(
        // Version (6 bits), defaults to 1
        FieldDefinition(name = "Version", type = FieldType.INT, len = 6, defaultValue = 1),
        
        // Consumer notices and opt-outs
        FieldDefinition(name = "ProcessingNotice", type = FieldType.INT, len = 2, defaultValue = 0),
        FieldDefinition(name = "SaleOptOutNotice", type = FieldType.INT, len = 2, defaultValue = 0),
        FieldDefinition(name = "TargetedAdvertisingOptOutNotice", type = FieldType.INT, len = 2, defaultValue = 0),
        FieldDefinition(name = "SaleOptOut", type = FieldType.INT, len = 2, defaultValue = 0),
        FieldDefinition(name = "TargetedAdvertisingOptOut", type = FieldType.INT, len = 2, defaultValue = 0),
        FieldDefinition(name = "SensitiveDataProcessing", type = FieldType.INT_ARRAY, len = 2, count = 8, defaultValue = List(8) { 0 }),
        FieldDefinition(name = "KnownChildSensitiveDataConsents", type = FieldType.INT_ARRAY, len = 2, count = 3, defaultValue = List(3) { 0 }),
        
        // Additional consent fields
        FieldDefinition(name = "AdditionalDataProcessingConsent", type = FieldType.INT, len = 2, defaultValue = 0),
        FieldDefinition(name = "MspaCoveredTransaction", type = FieldType.INT, len = 2, defaultValue = 0),
        FieldDefinition(name = "MspaOptOutOptionMode", type = FieldType.INT, len = 2, defaultValue = 0),
        FieldDefinition(name = "MspaServiceProviderMode", type = FieldType.INT, len = 2, defaultValue = 0)
    )

    /**
     * This init block must stay below coreFieldDefinitions because Kotlin runs initializers in
     * declaration order. The base class constructor runs before this class's overridden vals are
     * assigned, so defaults can only be filled in here, once the Florida field list exists.
     */
    init {
        initializeDefaults()
    }
}
