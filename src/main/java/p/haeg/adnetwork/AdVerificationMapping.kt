/*
 * Translates between the engine's AdAnalysisResult and the adapter-facing verification reason and
 * status enums, in both directions. The mappings are not one-to-one, so a round trip can lose
 * detail.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

/**
 * Only the two failure results keep a distinct reason. Every other result, including
 * ANALYZE_WILL_PERFORM_ON_DISPLAY, becomes AD_VALIDATED_ON_DISPLAY.
 */
internal fun toVerifyReason(result: AdAnalysisResult): DirectMediationAdNotVerifyReason = when (result) {
    AdAnalysisResult.UNSUPPORTED_AD_NETWORK -> DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED
    AdAnalysisResult.VERSION_MISMATCH -> DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH
    else -> DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
}

/**
 * A null result falls into the else branch and yields WAIT_FOR_DIAGNOSING, the same as any result
 * other than ANALYZE_WILL_PERFORM_ON_DISPLAY.
 */
internal fun toVerificationStatus(result: AdAnalysisResult?): VerificationStatus =
    if (result == AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY) {
        VerificationStatus.DO_NOT_WAIT
    } else {
        VerificationStatus.WAIT_FOR_DIAGNOSING
    }

internal fun toAnalysisResult(status: VerificationStatus): AdAnalysisResult? = when (status) {
    VerificationStatus.DO_NOT_WAIT -> AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY
    VerificationStatus.WAIT_FOR_DIAGNOSING -> null
}

/**
 * TIMEOUT and AD_VALIDATED_ON_DISPLAY both map to ANALYZE_WILL_PERFORM_ON_DISPLAY, so a timeout
 * cannot be told apart once converted.
 */
internal fun reasonToAnalysisResult(reason: DirectMediationAdNotVerifyReason): AdAnalysisResult = when (reason) {
    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY -> AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY
    DirectMediationAdNotVerifyReason.TIMEOUT -> AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY
    DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED -> AdAnalysisResult.UNSUPPORTED_AD_NETWORK
    DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH -> AdAnalysisResult.VERSION_MISMATCH
}
