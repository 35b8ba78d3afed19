package com.usercentrics.sdk.services.gpp

/**
 * A summary of what the CMP UI is displaying.
 */
enum class CmpDisplayStatus(
    val value: String
) {
    /**
     * CMP is unable to display a UI.
     */
    DISABLED("disabled"),

    /**
     * The CMP UI is visible.
     */
    VISIBLE("visible"),

    /**
     * The CMP UI is not visible at the moment.
     */
    HIDDEN("hidden");

    /**
     * Returns the lowercase wire value, such as "visible", so string templates and concatenation
     * emit the GPP status text rather than the enum name.
     */
    override fun toString(): String {
        return value
    }
}
