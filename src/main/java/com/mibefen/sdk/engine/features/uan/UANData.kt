/*
 * Captures the state around an ad load as an immutable record and writes it out as a JSONObject
 * under fixed keys.
 */
package com.mibefen.sdk.engine.features.uan

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
data class UANData(
    val quantity: Int = 0,
    val failureReason: UANFailureReason? = null,
    val description: String = "",
    val mediation: Int = -1,
    val mediationVersion: String = "",
    val adNetwork: Int = -1,
    val adNetworkVersion: String = "",
    val ahSDKSupportRange: String = "",
    val isFreshInstall: Boolean = false,
    val isInitDone: Boolean = false,
    val isConfigLoaded: Boolean = false,
    val adFormat: Int = -1,
    val presentationAdFormat: Int = -1,
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * Builds a new object on each call and leaves timestamp out; failureReason is written as
     * reason and ahSDKSupportRange as ahVersionScope.
     */
    fun serialize(): JSONObject {
        return JSONObject().apply {
            put("quantity", quantity)
            // A null failureReason passes null to put, which removes the key rather than storing
            // it.
            put("reason", failureReason?.toString())
            put("description", description)
            put("mediation", mediation)
            put("mediationVersion", mediationVersion)
            put("adNetwork", adNetwork)
            put("adNetworkVersion", adNetworkVersion)
            put("ahVersionScope", ahSDKSupportRange)
            put("isFreshInstall", isFreshInstall)
            put("isInitDone", isInitDone)
            put("isConfigLoaded", isConfigLoaded)
            // Written as this constant whatever the fields hold.
            put("whenChecked", "OnNewAdLoad")
            put("adFormat", adFormat)
            put("presentationAdFormat", presentationAdFormat)
        }
    }
}
