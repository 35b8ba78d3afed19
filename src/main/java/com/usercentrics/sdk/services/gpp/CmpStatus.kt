package com.usercentrics.sdk.services.gpp

/**
 * A summary of whether or not the CMP has successfully loaded.
 */
enum class CmpStatus(
    val value: String
) {
    /**
     * The CMP has successfully loaded.
     */
    LOADED("loaded"),

    /**
     * There has been an error loading the CMP.
     */
    ERROR("error");

    /**
     * Yields "loaded" or "error" rather than LOADED or ERROR, keeping string output in the
     * lowercase form.
     */
    override fun toString(): String {
        return value
    }
}
