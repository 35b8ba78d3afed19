/*
 * Carries the payload schema version; collect uses the default by calling Schema() with no
 * arguments.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Schema(
    val version: String = "1.2.0"
)
