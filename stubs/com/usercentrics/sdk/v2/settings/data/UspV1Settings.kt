/*
 * Stand-in for the Usercentrics SDK's com.usercentrics.sdk.v2.settings.data.UspV1Settings, the type of
 * GppSettings.uspV1; the tree reads none of its fields.
 */
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
internal class UspV1Settings
