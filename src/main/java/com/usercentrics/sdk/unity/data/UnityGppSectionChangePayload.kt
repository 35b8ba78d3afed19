/*
 * Copies the data string of the SDK's GPP section change payload into a serializable class.
 */
package com.usercentrics.sdk.unity.data

import com.usercentrics.sdk.services.gpp.GppSectionChangePayload
import kotlinx.serialization.Serializable

@Serializable
data class UnityGppSectionChangePayload(
    val data: String,
) {
    constructor(payload: GppSectionChangePayload) : this(
        data = payload.data,
    )
}
