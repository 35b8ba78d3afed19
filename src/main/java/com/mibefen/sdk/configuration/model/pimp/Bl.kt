/*
 * Immutable value holding a cached flag and the at and bVer strings.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Bl(
    val cached: Boolean,
    val at: String,
    val bVer: String
)
