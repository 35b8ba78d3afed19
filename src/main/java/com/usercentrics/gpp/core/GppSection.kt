package com.usercentrics.gpp.core

import com.usercentrics.gpp.core.errors.GppEncodingError
import com.usercentrics.gpp.core.errors.GppFieldError

/**
 * Contract for one GPP section: its registry ID and name identify it, and its fields are read and
 * written by name through getFieldValue and setFieldValue. Only names listed in fieldNames are
 * valid; encode may throw GppFieldError as well as GppEncodingError.
 */
interface GppSection {
    /**
     * A value that represents the section's section ID according to the GPP Spec Registry.
     */
    val sectionId: Int

    /**
     * The name of a GPP Section as per the GPP Spec Registry.
     */
    val sectionName: String

    /**
     * Returns a list of available property names for use in getValue/setValue.
     */
    val fieldNames: List<String>

    /**
     * Serializes this section into whichever format a particular section implementation is compatible with.
     * @throws GppEncodingError if the section fails to encode its field values.
     */
    @Throws(GppEncodingError::class, GppFieldError::class)
    fun encode(): String

    /**
     * Returns the value of a named field.
     * @return a value of this field, or null.
     * @throws GppFieldError if field name isn't found.
     */
    @Throws(GppFieldError::class)
    fun getFieldValue(fieldName: String): Any?

    /**
     * Sets the value of a named field.
     * @throws GppFieldError if the field value does not match underlying field type.
     */
    @Throws(GppFieldError::class)
    fun setFieldValue(fieldName: String, value: Any)
}
