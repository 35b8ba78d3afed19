/*
 * Holds the app's package name and version name; collect passes "" for either when unknown.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Publisher(
    val bundleId: String,
    val pVer: String
)
