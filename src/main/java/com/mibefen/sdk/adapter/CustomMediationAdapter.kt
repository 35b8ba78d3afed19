package com.mibefen.sdk.adapter

import android.content.Context
import androidx.annotation.RequiresPermission
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import d5.e

/**
 * Mediation-side entry points into the MibeFen SDK: initialization, ad analysis, lifecycle
 * notices and verification.
 */
interface CustomMediationAdapter {
    /**
     * Initializes the MibeFen SDK.
     *
     * @param context - Application context.
     * @param mibeFenConfiguration - MibeFen configuration object for SDK settings.
     * @param listener - `OnMibeFenInitializationCompleteListener` listener for SDK initialization events.
     */
    @RequiresPermission
    fun initializeSDK(
        context: Context,
        mibeFenConfiguration: AHSdkConfiguration,
        listener: OnMibeFenInitializationCompleteListener?
    )

    /**
     * Returns the MibeFen adapter version.
     */
    fun getAdapterVersion(): String

    /**
     * Assesses the ad content for quality.
     *
     * @param parameters - `AdAnalysisParameters` containing the ad content and metadata.
     * @param analyzeListener - `AHAnalyzeListener` listener to receive the analysis result.
     */
    fun analyzeAd(parameters: AdAnalysisParameters, analyzeListener: AHAnalyzeListener)

    /**
     * Notifies the SDK when an ad is displayed. */
    fun onAdDisplayed(adObject: Any, adFormat: AdFormat)

    /**
     * Notifies the SDK that an ad has been clicked.
     */
    fun onAdClicked(adObject: Any, adFormat: AdFormat)

    /**
     * Notifies the SDK that the ad view has been closed.
     */
    fun onAdClosed(adObject: Any, adFormat: AdFormat)

    /**
     * Registers a listener to receive information about adapter mismatch scenarios.
     */
    fun setAdapterMismatchInfoListener(completion: AdapterMismatchListener)

    /**
     * Removes and deallocates resources associated with a specific ad object.
     */
    fun removeAd(adObject: Any, adFormat: AdFormat)

    /**
     * Returns the current state of the ad.
     */
    @e
    fun getAdState(adFormat: AdFormat?, instance: Any) : AdStateResult

    /**
     * Notifies the SDK of a specific ad instance for verification.
     *
     * @param adObject [Any] - mediation ad object
     * @param adFormat - see [AdFormat]
     * @param adContent [String] - optional ad content data.
     * @param networkId [Int] - ad network id.
     * @param mediationUnitId [String] - optional mediation ad unit id.
     * @param adNetworkUnitId [String] - optional ad network ad unit id.
     * @param mediationCid [String] - optional mediation creative id.
     * @param adNetworkCid [String] - optional ad network creative id.
     * @param extraData [Map] - optional extra data.
     * @param mediationCallback [AdQualityListener] - Mediation callback reference
     * @return [VerificationStatus]
     *
     */
    @e
    fun verifyAd(
        adObject: Any, adFormat: AdFormat, adContent: String?,
        networkId: Int, mediationUnitId: String?, adNetworkUnitId: String?,
        mediationCid: String?, adNetworkCid: String?,
        extraData: Map<String, Any>?,
        mediationCallback: AdQualityListener
    ): VerificationStatus

    /**
     * Displays a ad instance in the view.
     *
     * @param adObject [Any] - mediation ad object
     * @param adFormat - see [AdFormat]
     * @param adContent [String] - optional ad content data.
     * @param networkId [Int] - ad network id.
     * @param mediationUnitId [String] - optional mediation ad unit id.
     * @param adNetworkUnitId [String] - optional ad network ad unit id.
     * @param mediationCid [String] - optional mediation creative id.
     * @param adNetworkCid [String] - optional ad network creative id.
     * @param extraData [Map] - optional extra data.
     * @param mediationCallback [AdQualityListener] - optional Mediation callback reference
     */
    @e
    fun onDisplayAd(
        adObject: Any, adFormat: AdFormat, adContent: String?,
        networkId: Int, mediationUnitId: String?, adNetworkUnitId: String?,
        mediationCid: String?, adNetworkCid: String?,
        extraData: Map<String, Any>?,
        mediationCallback: AdQualityListener?
    )

    /**
     *  Returns `true` if MibeFen is initialized, `false` otherwise.
     */
    fun isMibeFenReady(): Boolean
}
