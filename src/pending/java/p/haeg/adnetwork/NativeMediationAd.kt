/*
 * Handles the native format in a mediation flow: it analyzes the ad objects given to analyzeAd and
 * records them for tracking, while the display and handling hooks do nothing. analyzeAd calls
 * prepareAnalysis, stops early on any result from the parameter check, and then runs
 * processNativeAd through BlockRunner. processNativeAd wraps the ad object from analysisParameters
 * in an AdObjectData with the mediation and network details, passes it to trackAdObject, and then
 * runs the inherited processing. Building an instance marks the native format as initialized in
 * AdUnitRegistry.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import kotlinx.coroutines.CoroutineScope

/**
 * Native mediation flow helper.
 *
 * Overrides ad-object registration/unregistration with no-ops, and verification never waits
 * for a mediation event.
 */
internal open class NativeMediationAd<T>(
    override var mediatorConfig: MediationParams?,
) : MediationAd<T>, NativeAdAnalyzer, AdVerifier {

    override var adSession: AdSession? = null
    override var adMonitor: AdMonitor? = null
    override var displayInfo: AdDisplayInfo? = null
    override var analysisParameters: AdAnalysisParameters? = null
    override var callbacks: AdCallbacks<T>? = null
    override val coroutineScope: CoroutineScope = CoroutineScopes.scope
    /**
     * The event sink runs on the same shared scope as the handler.
     */
    override val adEventSink = EventBus(coroutineScope)
    override var analyzer: AdAnalysisHandler? = AdAnalysisHandler()

    init {
        // This runs on every construction, and each put overwrites the native entry with
        // SUCCESS_INIT.
        AdUnitRegistry.formatStatuses.put(AdFormat.NATIVE, IntegrationStatus.SUCCESS_INIT)
    }

    override fun registerAd(adObject: Any, adFormat: AdFormat) {}

    override fun unregisterAd(adObject: Any, adFormat: AdFormat) {}

    override fun analyzeAd(data: AdAnalysisParameters, listener: AHAnalyzeListener?): AdAnalysisResult? {
        prepareAnalysis(data, listener)
        val result = checkAnalysisParameters(data)
        // Any non-null check result ends the analysis: the listener gets it, it is returned, and
        // nothing is tracked.
        if (result != null) {
            listener?.onAdAnalyzed(result, AdAnalysisInfoFactory.create(data))
            return result
        }
        BlockRunner.run {
            @Suppress("UNCHECKED_CAST")
            processNativeAd(analysisParameters?.adObject as T?)
        }
        // Validity is checked only after processing, so an invalid object may already have been
        // tracked.
        if (isAdObjectInvalid()) {
            listener?.onAdAnalyzed(AdAnalysisResult.INVALID_AD_OBJECT, AdAnalysisInfoFactory.create(data))
            return AdAnalysisResult.INVALID_AD_OBJECT
        }
        // On the normal path getAdResult is called for its effect and null is returned; only the
        // early exits return a result.
        getAdResult()
        return null
    }

    override fun onAdDisplay(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        displayMediationEvent: AdQualityListener?
    ) {}

    override fun handleAd(ad: Any) {}

    override fun processNativeAd(nativeAd: T?) {
        val parameters = analysisParameters
        if (parameters != null) {
            // Without a mediator config, the object is recorded under AdSdk.NONE.
            val sdk = mediatorConfig?.mediationSdk ?: AdSdk.NONE
            val adData = AdObjectData(sdk, parameters.adObject, AdFormat.NATIVE, parameters.mediationUnitId)
            // The ad-network cid is preferred, and the mediation cid is used when it is null.
            adData.setCid(parameters.adNetworkCid ?: parameters.mediationCid)
            adData.setBidResponse(parameters.bidResponse)
            adData.setExtraData(parameters.extraData, parameters.adFormat)
            adData.setAdNetworkUnitId(parameters.adNetworkUnitId)
            adData.setAdNetworkSdk(parameters.adNetworkSdk)
            trackAdObject(parameters.adObject, adData)
        }
        // This runs even when analysisParameters is null and tracking was skipped.
        super.processNativeAd(nativeAd)
    }

    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        mediationEvent: MediationEvent
    ): VerificationStatus = VerificationStatus.DO_NOT_WAIT

}
