package p.haeg.adnetwork

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisResult

/**
 * Holds at most one internal listener and one analyzeListener; either may be null, and each report
 * skips a null listener on its own, so one can be set without the other.
 */
internal class AdVerificationReporter(var listener: AdEventListener? = null, var analyzeListener: AHAnalyzeListener? = null) {

    /**
     * Notifies the listener and analyzeListener that the ad was not verified, along with the reason.
     *
     * @param adObject The ad object associated with the event.
     * @param adFormat The format of the ad.
     * @param reason The reason why the ad was not verified.
     * @param adSdk The SDK of the ad network.
     * @param adunitId The unit ID of the ad.
     *
     * This function is responsible for propagating ad verification failure information to both internal and external listeners.
     */
    fun reportNotVerified(adObject: Any?, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason, adSdk: AdSdk, adunitId: String) {
        /**
         * Notify the internal listener about the ad's failure to verify, including the reason and other metadata.
         */
        listener?.onAdNotVerified(
            adObject = adObject,
            adFormat = adFormat,
            reason = reason,
            adNetworkId = adSdk.id.toInt(),
            adNetworkName = adSdk.displayName,
            timestamp = System.currentTimeMillis()
        )
        /**
         * Notify the analyzeListener with a mapped AdAnalysisResult and additional incident information.
         */
        analyzeListener?.onAdAnalyzed(
            reasonToAnalysisResult(reason),
            buildIncidentInfo(adObject, adFormat, adunitId, adSdk)
        )
    }

    /**
     * Notifies the analyzeListener that the time limit for the ad will be executed.
     *
     * @param adNetworkParams The parameters related to the ad network that may be used to build the incident information.
     *
     * This function is designed to report the upcoming time limit execution to the analyzeListener.
     */
    fun reportTimeLimit(adNetworkParams: AdNetworkParams) {
        // Check if the analyzeListener exists to proceed with notification.
        if (analyzeListener != null) {
            /**
             * Extract necessary information from the adNetworkParams to construct the incident information.
             */
            val incidentInfo = buildIncidentInfo(
                adObject = adNetworkParams.adRef,
                adFormat = adNetworkParams.mediatorExtraData.format,
                adunitId = adNetworkParams.mediatorExtraData.placementId,
                adSdk = adNetworkParams.mediatorExtraData.sdkType
            )
            /**
             * Notify the analyzeListener with the AdAnalysisResult signifying that the time limit for ad analysis will be executed.
             */
            analyzeListener?.onAdAnalyzed(
                AdAnalysisResult.TIME_LIMIT_WILL_EXECUTE,
                incidentInfo
            )
        }
    }

    /**
     * Notifies the listener and analyzeListener that the ad has been successfully verified.
     *
     * @param adObject The ad object associated with the event.
     * @param adFormat The format of the ad.
     * @param adSdk The SDK of the ad network.
     * @param adunitId The unit ID of the ad.
     *
     * This function is responsible for propagating ad verification success information to both internal and external listeners.
     */
    fun reportVerified(adObject: Any?, adFormat: AdFormat, adSdk: AdSdk, adunitId: String) {
        /**
         * Notify the internal listener about the successful ad verification, including relevant metadata.
         */
        listener?.onAdVerified(
            adObject = adObject,
            adFormat = adFormat,
            adNetworkId = adSdk.id.toInt(),
            adNetworkName = adSdk.displayName,
            timestamp = System.currentTimeMillis()
        )
        /**
         * Notify the analyzeListener with the AdAnalysisResult.AD_ANALYZED_ON_LOAD constant
         * and additional incident information for successful verification.
         */
        analyzeListener?.onAdAnalyzed(
            AdAnalysisResult.AD_ANALYZED_ON_LOAD,
            buildIncidentInfo(adObject, adFormat, adunitId, adSdk),
        )
    }

    /**
     * Reports an ad incident and notifies the respective listeners with relevant details.
     *
     * @param adObject The ad object associated with the incident.
     * @param adFormat The format of the ad.
     * @param adSdk The SDK of the ad network.
     * @param creativeId The creative ID of the ad.
     * @param adunitId The unit ID of the ad.
     * @param blockReasons The reasons for which the ad is blocked.
     * @param reportReasons The reasons for which the ad is reported.
     * @param userDefineApp Optional user-defined application information.
     * @param userDefineDomain Optional user-defined domain information.
     * @param shouldLoadAd Whether the ad should still be loaded.
     * @param isDisplay Indicates whether the incident is related to ad display.
     *
     * This function is responsible for notifying the respective listeners of the incident and its details.
     */
    fun reportIncident(
        adObject: Any?,
        adFormat: AdFormat,
        adSdk: AdSdk,
        creativeId: String?,
        adunitId: String,
        blockReasons: Set<AdBlockReason>,
        reportReasons: Set<AdBlockReason>,
        userDefineApp: String?,
        userDefineDomain: String?,
        shouldLoadAd: Boolean,
        isDisplay: Boolean
    ) {
        /**
         * Notify the internal listener about the ad incident.
         */
        listener?.onAdIncident(
            adObject = adObject,
            adFormat = adFormat,
            unitId = adunitId,
            adNetworkId = adSdk.id.toInt(),
            adNetworkName = adSdk.displayName,
            creativeId = creativeId ?: "",
            applicableIncidentTypes = blockReasons.toTypedArray(),
            reportIncidentTypes = reportReasons.toTypedArray(),
            timestamp = System.currentTimeMillis()
        )
        // The AdIncidentInfo is built only when there is an analyzeListener to receive it; the
        // internal listener above has already been notified either way.
        if (analyzeListener != null) {
            // Unlike buildIncidentInfo, this constructor carries the block and report reasons,
            // shouldLoadAd and the user-defined app and domain, so incident reports keep those
            // details.
            val incidentInfo = AdIncidentInfo(
                blockReasons.toTypedArray(),
                reportReasons.toTypedArray(),
                shouldLoadAd,
                userDefineApp,
                userDefineDomain
            )
            // Ad metadata is set after construction because the constructor takes only the reason
            // and user-defined fields; creativeId stays nullable here, while the internal listener
            // above gets an empty string in place of null.
            incidentInfo.apply {
                view = adObject
                this.adFormat = adFormat
                unitId = adunitId
                adNetwork = adSdk
                this.creativeId = creativeId
            }
            // Determine the analysis result based on the context of the incident.
            val result = when {
                // Block reasons take precedence over report reasons: with both sets non-empty the
                // result is a block, never INCIDENT_REPORT, and isDisplay only decides before or
                // after display.
                blockReasons.isNotEmpty() -> {
                    if (isDisplay) AdAnalysisResult.BLOCKED_AFTER_AD_DISPLAY else AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY
                }
                // With both sets empty the function returns without calling analyzeListener,
                // although the internal listener above has already received the incident.
                reportReasons.isNotEmpty() -> AdAnalysisResult.INCIDENT_REPORT
                else -> return
            }
            /**
             * Notify the analyzeListener with the determined result and additional incident information.
             */
            analyzeListener?.onAdAnalyzed(
                result,
                incidentInfo
            )
        }
    }

    /**
     * Notifies the analyzeListener that the click threshold for an ad will be executed, including relevant ad metadata.
     *
     * @param adNetworkParams The parameters related to the ad network that may be used to build the incident information.
     *
     * This function is designed to report the imminent execution of a click threshold event
     * to the analyzeListener.
     */
    fun reportClicksThreshold(adNetworkParams: AdNetworkParams) {
        // Ensure the analyzeListener is available to proceed with notification.
        if (analyzeListener != null) {
            /**
             * Extract necessary information from the adNetworkParams to construct the incident information.
             */
            val incidentInfo = buildIncidentInfo(
                adObject = adNetworkParams.adRef,
                adFormat = adNetworkParams.mediatorExtraData.format,
                adunitId = adNetworkParams.mediatorExtraData.placementId,
                adSdk = adNetworkParams.mediatorExtraData.sdkType
            )
            /**
             * Notify the analyzeListener with the AdAnalysisResult signifying that the click threshold for the ad will be executed.
             */
            analyzeListener?.onAdAnalyzed(
                AdAnalysisResult.CLICKS_THRESHOLD_WILL_EXECUTE,
                incidentInfo
            )
        }
    }

    /**
     * Constructs an AdIncidentInfo object with default attributes, specific ad details, ad format, unit ID, and ad SDK information.
     *
     * @param adObject The ad object associated with the incident.
     * @param adFormat The format of the ad.
     * @param adunitId The unit ID of the ad.
     * @param adSdk The SDK of the ad network.
     * @return An AdIncidentInfo object encapsulating details about the ad and its associated incident.
     */
    fun buildIncidentInfo(adObject: Any?, adFormat: AdFormat, adunitId: String, adSdk: AdSdk): AdIncidentInfo {
        // Initialize an AdIncidentInfo object with its default values.
        val incidentInfo = AdIncidentInfo()

        // Apply the provided ad details to the incidentInfo object using the 'apply' function.
        return incidentInfo.apply {
            // Only these four fields are set; reasons, shouldLoadAd and creativeId keep the
            // defaults of the no-argument AdIncidentInfo constructor.
            view = adObject         // Associate the provided ad object with the incident.
            this.adFormat = adFormat  // Set the ad format.
            unitId = adunitId       // Assign the provided unit ID to the ad.
            adNetwork = adSdk       // Specify the SDK of the ad network.
        }
    }


    /**
     * Clears the listener and analyzeListener references, essentially resetting the state of this reporter.
     *
     * After this call the reporter no longer reports to these components.
     */
    fun clear() {
        // Clear and nullify the listener reference, removing the association to the previous adEventListener.
        listener?.clear()
        // listener.clear() runs before the reference is dropped so the old listener can release
        // its own state; reports after this call reach neither listener.
        listener = null

        // Nullify the analyzeListener reference, removing the association to the previous AHAnalyzeListener.
        analyzeListener = null
    }
}
