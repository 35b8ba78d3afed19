/*
 * Implementers must supply the timestamped verified callback, the not-verified one and the
 * incident one; the untimed verified overload, the quality check, clear and release have defaults.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Verification events of one mediated ad (verified, not verified, incident, quality check), handed
 * to verifyAd and reported through AdVerificationReporter.
 */
interface AdEventListener {
    fun onAdVerified(adObject: Any?, adFormat: AdFormat, adNetworkId: Int, adNetworkName: String, timestamp: Long)

    /**
     * Stamps the event with the current wall-clock time in milliseconds.
     */
    fun onAdVerified(adObject: Any?, adFormat: AdFormat, adNetworkId: Int, adNetworkName: String) =
        onAdVerified(adObject, adFormat, adNetworkId, adNetworkName, System.currentTimeMillis())

    fun onAdNotVerified(
        adObject: Any?, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason,
        adNetworkId: Int, adNetworkName: String, timestamp: Long
    )

    fun onAdIncident(
        adObject: Any?, adFormat: AdFormat, unitId: String, adNetworkId: Int, adNetworkName: String,
        creativeId: String, applicableIncidentTypes: Array<AdBlockReason>,
        reportIncidentTypes: Array<AdBlockReason>, timestamp: Long
    )

    /**
     * Ignored by default; the quality listener is not called unless an implementer calls it.
     */
    fun onQualityChecked(adObject: Any?, qualityListener: AdQualityListener?) {}

    fun clear() {}

    /**
     * Release runs clear, which is empty by default, so overriding clear changes release too.
     */
    fun release() = clear()
}
