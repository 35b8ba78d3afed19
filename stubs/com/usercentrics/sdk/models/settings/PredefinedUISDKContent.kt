/*
 * Stand-in for the Usercentrics SDK's com.usercentrics.sdk.models.settings.PredefinedUISDKContent, the
 * (name, use) row that SDKMapper builds.
 */
package com.usercentrics.sdk.models.settings

data class PredefinedUISDKContent(val name: String, val use: String)
