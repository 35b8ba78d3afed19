/*
 * Names the reasons a UAN event can be recorded and turns each one into a readable message, using
 * bracketed placeholders for missing arguments. The names also convert to and from lowercase text.
 */
package com.mibefen.sdk.engine.features.uan

import androidx.annotation.Keep

@Keep
enum class UANFailureReason {
    VERSION_MISMATCH,
    UNSUPPORTED_ADAPTER,
    MISSING_CONFIG,
    PUBLISHER_ADNETWORK_IGNORE,
    INTERNAL_ERROR,
    INTEGRATION_ERROR,
    UNSUPPORTED_ADNETWORK,
    UNSUPPORTED_ADFORMAT;

    /**
     * Arguments are read by position, and a missing or null slot gets a placeholder. For example,
     * VERSION_MISMATCH with ("X", null) gives "X has version [Unknown version]".
     */
    fun getDescription(vararg arguments: String?): String = when (this) {
        VERSION_MISMATCH -> {
            val adapter = arguments.getOrNull(0) ?: "[Unknown ad network]"
            val version = arguments.getOrNull(1) ?: "[Unknown version]"
            val scope = arguments.getOrNull(2) ?: "[Unknown support scope]"
            "Version mismatch, $adapter has version $version, MibeFen supports versions $scope"
        }
        UNSUPPORTED_ADAPTER -> "Unsupported adapter: ${arguments.firstOrNull() ?: "[Unknown adapter]"}"
        MISSING_CONFIG -> "Failed to load the config"
        PUBLISHER_ADNETWORK_IGNORE -> "${arguments.firstOrNull() ?: "[Unknown ad network]"} is not added to monitored ad networks"
        INTEGRATION_ERROR -> "MibeFen SDK is not initialized"
        UNSUPPORTED_ADNETWORK -> "${arguments.firstOrNull() ?: "[Unknown ad network]"} is not implemented yet"
        UNSUPPORTED_ADFORMAT -> "Ad format ${arguments.firstOrNull() ?: "[Unknown ad format]"} is not supported"
        INTERNAL_ERROR -> "Internal error"
    }

    /**
     * Lowercases the constant name, so MISSING_CONFIG becomes "missing_config".
     */
    override fun toString() = super.toString().lowercase()

    companion object {
        fun fromString(str: String): UANFailureReason? {
            // Both sides are lowercased, so the match ignores case, and an unmatched string
            // returns null.
            return entries.find { it.toString().lowercase() == str.lowercase() }
        }
    }
}
