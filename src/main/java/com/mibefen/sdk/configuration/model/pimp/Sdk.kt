/*
 * Groups config, debug info, version strings and the fresh-install flag; collect leaves
 * wrapperType at its default.
 */
package com.mibefen.sdk.configuration.model.pimp

data class Sdk(
    val config: Config,
    val debugInfo: DebugInfo,
    val unityVersion: String,
    val sdkVersion: String,
    val isFreshInstall: Boolean,
    val wrapperType: String = "android-sdk"
)
