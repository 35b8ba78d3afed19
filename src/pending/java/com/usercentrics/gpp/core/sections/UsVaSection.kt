/*
 * Describes the GPP section with ID 9, named usva, as ordered core field definitions layered on
 * UsStateSection. The init block sets all fields to their defaults. The companion decode then
 * applies decodeWithGpc to a fresh instance.
 */
package com.usercentrics.gpp.core.sections

import com.usercentrics.gpp.core.errors.GppDecodingError
import com.usercentrics.gpp.core.errors.GppFieldError
import com.usercentrics.gpp.core.model.FieldDefinition
import com.usercentrics.gpp.core.model.FieldType

/**
 * US-VA Section (Section ID: 9)
 */
class UsVaSection : UsStateSection() {
    override val sectionId: Int = 9
    override val sectionName: String = "usva"

    /**
     * This list matches the US-UT section except that it has no
     * SensitiveDataProcessingOptOutNotice entry. It keeps the eight-zero default for
     * SensitiveDataProcessing in step with arraySize = 8.
     */
    override val coreFieldDefinitions: List<FieldDefinition> = listOf(
        FieldDefinition("Version", FieldType.INT, 6, default = 1),
        FieldDefinition("SharingNotice", FieldType.INT, 2, default = 0),
        FieldDefinition("SaleOptOutNotice", FieldType.INT, 2, default = 0),
        FieldDefinition("TargetedAdvertisingOptOutNotice", FieldType.INT, 2, default = 0),
        FieldDefinition("SaleOptOut", FieldType.INT, 2, default = 0),
        FieldDefinition("TargetedAdvertisingOptOut", FieldType.INT, 2, default = 0),
        FieldDefinition("SensitiveDataProcessing", FieldType.INT_ARRAY, 2, arraySize = 8, default = List(8) { 0 }),
        FieldDefinition("KnownChildSensitiveDataConsents", FieldType.INT, 2, default = 0),
        FieldDefinition("MspaCoveredTransaction", FieldType.INT, 2, default = 0),
        FieldDefinition("MspaOptOutOptionMode", FieldType.INT, 2, default = 0),
        FieldDefinition("MspaServiceProviderMode", FieldType.INT, 2, default = 0)
    )

    companion object {
        // Each call decodes into a new instance, so nothing carries over from an earlier decode;
        // failures reach the caller as either declared error.
        @Throws(GppDecodingError::class, GppFieldError::class)
        fun decode(encodedString: String): UsVaSection {
            return UsVaSection().also { it.decodeWithGpc(encodedString) }
        }
    }

    /**
     * Kept after the field list so that the overridden definitions are already assigned when
     * initializeDefaults is called.
     */
    init {
        initializeDefaults()
    }
}
