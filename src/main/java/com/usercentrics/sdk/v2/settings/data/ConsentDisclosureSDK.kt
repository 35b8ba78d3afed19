/*
 * Serializable name-and-use pair that SDKMapper turns into PredefinedUISDKContent.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
internal data class ConsentDisclosureSDK(val name: String, val use: String)
