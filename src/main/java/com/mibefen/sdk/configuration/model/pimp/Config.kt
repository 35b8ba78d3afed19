/*
 * Immutable value pairing an isExp flag and a version string with a Long ts.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Config(
    val isExp: Boolean,
    val version: String,
    val ts: Long
)
