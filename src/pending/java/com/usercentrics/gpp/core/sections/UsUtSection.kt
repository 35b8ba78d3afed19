/*
 * Describes the GPP section with ID 11, named usut, as an ordered list of core field definitions
 * on top of UsStateSection. Building an instance fills every field with its default. The companion
 * decode builds such an instance and then passes the encoded text to decodeWithGpc, so fields the
 * text does not set keep those defaults.
 */
package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType

/**
 * US-UT Section (Section ID: 11)
 */
class UsUtSection : UsStateSection() {
    override val sectionId: Int = 11
    override val sectionName: String = "usut"

    /**
     * Version defaults to 1 and every other entry defaults to 0. SensitiveDataProcessing is the
     * one array entry: its default is eight zeros, matching arraySize = 8.
     */
    override val coreFieldDefinitions: List<FieldDefinition> = listOf(
        FieldDefinition("Version", FieldType.INT, 6, default = 1),
        FieldDefinition("SharingNotice", FieldType.INT, 2, default = 0),
        FieldDefinition("SaleOptOutNotice", FieldType.INT, 2, default = 0),
        FieldDefinition("TargetedAdvertisingOptOutNotice", FieldType.INT, 2, default = 0),
        FieldDefinition("SensitiveDataProcessingOptOutNotice", FieldType.INT, 2, default = 0),
        FieldDefinition("SaleOptOut", FieldType.INT, 2, default = 0),
        FieldDefinition("TargetedAdvertisingOptOut", FieldType.INT, 2, default = 0),
        FieldDefinition("SensitiveDataProcessing", FieldType.INT_ARRAY, 2, arraySize = 8, default = List(8) { 0 }),
        FieldDefinition("KnownChildSensitiveDataConsents", FieldType.INT, 2, default = 0),
        FieldDefinition("MspaCoveredTransaction", FieldType.INT, 2, default = 0),
        FieldDefinition("MspaOptOutOptionMode", FieldType.INT, 2, default = 0),
        FieldDefinition("MspaServiceProviderMode", FieldType.INT, 2, default = 0)
    )

    companion object {
        // @Throws declares both error types as checked exceptions for Java callers; Kotlin callers
        // are not made to catch them.
        @Throws(GppDecodingError::class, GppFieldError::class)
        fun decode(encodedString: String): UsUtSection {
            return UsUtSection().also { it.decodeWithGpc(encodedString) }
        }
    }

    /**
     * Kotlin runs initializers in textual order, so this block must stay below
     * coreFieldDefinitions; placed above it, the overridden list would still be unassigned when
     * initializeDefaults runs.
     */
    init {
        initializeDefaults()
    }
}
