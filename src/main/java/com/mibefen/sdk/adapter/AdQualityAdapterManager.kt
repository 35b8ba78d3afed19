package com.mibefen.sdk.adapter

import android.content.Context
import android.view.ViewGroup
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AdIncidentInfo
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import org.json.JSONObject
import p.haeg.adnetwork.AdEventListener
import p.haeg.adnetwork.AdLifecycleHandler
import p.haeg.adnetwork.AdRegistry
import p.haeg.adnetwork.AdapterManager
import p.haeg.adnetwork.AdapterRegistry
import p.haeg.adnetwork.AnalyzeListenerWrapper
import p.haeg.adnetwork.BlockAction
import p.haeg.adnetwork.BlockItem
import p.haeg.adnetwork.GlobalParams
import p.haeg.adnetwork.MibeFenInternal
import p.haeg.adnetwork.RuleSet
import p.haeg.adnetwork.createAdAnalysisParameters
import p.haeg.adnetwork.toAdIncidentInfo
import p.haeg.adnetwork.toVerificationStatus

/**
 * Holds the ads a mediation hands in when the SDK is used as its direct mediation, and checks each
 * one's winning-bid content against the block list. A network plugged in through
 * [getCustomAdNetworkAdapter] is asked for its winning bid when the mediation gives no content.
 */
class AdQualityAdapterManager : CustomMediationAdapter {
    private var mediationIntegrated = false
    val directMediationAdReferences = AdRegistry<AdLifecycleHandler>()

    fun isMediationIntegrated(): Boolean = mediationIntegrated

    fun setMediationIntegrated(integrated: Boolean) {
        mediationIntegrated = integrated
    }

    fun removeAllViews() = directMediationAdReferences.destroyAll()

    fun removeAd(adFormat: AdFormat, ad: Any) = directMediationAdReferences.removeAd(adFormat, ad)

    override fun removeAd(adObject: Any, adFormat: AdFormat) = removeAd(adFormat, adObject)

    fun removeBannerViews(views: List<ViewGroup>) = directMediationAdReferences.removeBannerViews(views)

    /** The adapter a custom ad network hands its [AdQualityAdNetworkProtocol] to. */
    fun getCustomAdNetworkAdapter(adSdk: AdSdk): CustomAdNetworkAdapter = object : CustomAdNetworkAdapter {
        override fun initAdQualityService(implAdQualityAdNetworkProtocol: AdQualityAdNetworkProtocol): Boolean {
            MibeFenInternal.adNetworkProtocols[adSdk] = implAdQualityAdNetworkProtocol
            return true
        }

        override fun getAdapterVersion(): String = SDK_VERSION

        override fun getCustomAdNetworkAdSdk(): AdSdk = adSdk
    }

    override fun initializeSDK(context: Context, mibeFenConfiguration: AHSdkConfiguration, listener: OnMibeFenInitializationCompleteListener?) {
        setMediationIntegrated(true)
        MibeFen.initialize(context, runCatching { GlobalParams.apiKey }.getOrDefault(""), mibeFenConfiguration, listener)
    }

    override fun getAdapterVersion(): String = SDK_VERSION

    override fun analyzeAd(parameters: AdAnalysisParameters, analyzeListener: AHAnalyzeListener) {
        analyze(parameters, null, AnalyzeListenerWrapper(analyzeListener))
    }

    override fun verifyAd(
        adObject: Any, adFormat: AdFormat, adContent: String?, networkId: Int, mediationUnitId: String?,
        adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any>?,
        mediationCallback: AdQualityListener
    ): VerificationStatus {
        val params = createAdAnalysisParameters(
            adFormat, adObject, adContent, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData,
            AdSdk.valueFrom(networkId)
        )
        val result = analyze(params, mediationCallback as? AdEventListener, null)
        // A network that cannot be verified is not waited for, as an ad left for display is not.
        return if (result == AdAnalysisResult.UNSUPPORTED_AD_NETWORK || result == AdAnalysisResult.VERSION_MISMATCH) {
            VerificationStatus.DO_NOT_WAIT
        } else toVerificationStatus(result)
    }

    override fun onDisplayAd(
        adObject: Any, adFormat: AdFormat, adContent: String?, networkId: Int, mediationUnitId: String?,
        adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any>?,
        mediationCallback: AdQualityListener?
    ) {
        // An ad verified on load keeps its verdict; one left for display is checked now.
        if (getAdState(adFormat, adObject) == AdStateResult.UNKNOWN) {
            analyze(
                createAdAnalysisParameters(
                    adFormat, adObject, adContent, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid,
                    extraData, AdSdk.valueFrom(networkId)
                ), mediationCallback as? AdEventListener, null
            )
        }
        onAdDisplayed(adObject, adFormat)
    }

    override fun onAdDisplayed(adObject: Any, adFormat: AdFormat) {
        directMediationAdReferences.getAd(adFormat, adObject)?.onDisplay2(adObject)
    }

    override fun onAdClicked(adObject: Any, adFormat: AdFormat) {
    }

    override fun onAdClosed(adObject: Any, adFormat: AdFormat) {
        directMediationAdReferences.getAd(adFormat, adObject)?.onDismiss2()
    }

    override fun setAdapterMismatchInfoListener(completion: AdapterMismatchListener) =
        AdapterRegistry.setAdapterMismatchListener(completion)

    override fun getAdState(adFormat: AdFormat?, instance: Any): AdStateResult {
        val formats = adFormat?.let { listOf(it) } ?: AdFormat.values().toList()
        return formats.map { directMediationAdReferences.getResultByObject(instance, it).adStateResult }
            .firstOrNull { it != AdStateResult.UNKNOWN } ?: AdStateResult.UNKNOWN
    }

    override fun isMibeFenReady(): Boolean = MibeFenInternal.initCompletedFlag.get()

    /**
     * Checks the network first (supported, adapter version), then the winning bid's content; the
     * verdict is kept for the ad object and told to the listeners. Returns the analysis result.
     */
    private fun analyze(params: AdAnalysisParameters, events: AdEventListener?, analyzeListener: AHAnalyzeListener?): AdAnalysisResult {
        val adSdk = params.adNetworkSdk
        val protocol = MibeFenInternal.adNetworkProtocols[adSdk]
        val info = params.toAdIncidentInfo()
        val notVerified = when {
            protocol != null -> null
            !AdapterManager.getDefaultInstance().isSdkSupported(adSdk) -> DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED
            // Reading the adapter's version checks it against the supported versions first.
            AdapterRegistry.getVersion(adSdk).let { AdapterRegistry.getAdapterStatus(adSdk) } != AdapterStatus.COMPLETE -> DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH
            else -> null
        }
        val bid = if (params.adContent == null) {
            protocol?.getWinningBid(params.mediationUnitId, params.adFormat, params.adObject)
        } else null
        val content = params.adContent ?: bid?.content
        if (notVerified != null || content == null) {
            val reason = notVerified ?: DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY
            events?.onAdNotVerified(params.adObject, params.adFormat, reason, adSdk.id, adSdk.name, System.currentTimeMillis())
            val result = when (reason) {
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED -> AdAnalysisResult.UNSUPPORTED_AD_NETWORK
                DirectMediationAdNotVerifyReason.ADAPTER_VERSION_MISMATCH -> AdAnalysisResult.VERSION_MISMATCH
                else -> AdAnalysisResult.ANALYZE_WILL_PERFORM_ON_DISPLAY
            }
            analyzeListener?.onAdAnalyzed(result, info)
            return result
        }
        val adResult = verify(content)
        directMediationAdReferences.removeAd(params.adFormat, params.adObject)
        directMediationAdReferences.putAd(params.adFormat, params.adObject, MediatedAd(params.mediationUnitId, adResult))
        val creativeId = params.adNetworkCid ?: bid?.creativeId
        if (adResult.adStateResult == AdStateResult.VERIFIED) {
            events?.onAdVerified(params.adObject, params.adFormat, adSdk.id, adSdk.name)
            analyzeListener?.onAdAnalyzed(AdAnalysisResult.AD_ANALYZED_ON_LOAD, info)
            return AdAnalysisResult.AD_ANALYZED_ON_LOAD
        }
        events?.onAdIncident(
            params.adObject, params.adFormat, params.mediationUnitId, adSdk.id, adSdk.name, creativeId ?: "",
            adResult.blockReasons.toTypedArray(), adResult.reportReasons.toTypedArray(), System.currentTimeMillis()
        )
        val result = if (adResult.blockReasons.isEmpty()) AdAnalysisResult.INCIDENT_REPORT else AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY
        analyzeListener?.onAdAnalyzed(result, AdIncidentInfo(
            adResult.blockReasons.toTypedArray(), adResult.reportReasons.toTypedArray(),
            result == AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY, adResult.userDefineApp, adResult.userDefineDomain
        ).apply {
            view = params.adObject; adFormat = params.adFormat; unitId = params.mediationUnitId; adNetwork = adSdk
            this.creativeId = creativeId
        })
        if (result == AdAnalysisResult.BLOCKED_BEFORE_AD_DISPLAY) {
            protocol?.onAdBlockedCleanCache(
                params.mediationUnitId, params.adFormat, params.adObject,
                params.adNetworkUnitId ?: bid?.adNetworkUnitId.orEmpty(), creativeId.orEmpty()
            )
        }
        return result
    }

    /** The verdict for one creative (JSON or markup): every block-list rule it matches. */
    private fun verify(content: String): AdResult {
        val ruleSet = RuleSet()
        val json = runCatching { JSONObject(content) }.getOrNull()
        val items: Set<BlockItem> = json?.let { ruleSet.evaluate(it) }
            ?: ruleSet.evaluate(JSONObject().put("content", content))
        val adResult = AdResult(AdStateResult.VERIFIED)
        items.forEach { item ->
            adResult.changeAdStateIfNeeded(item.stateResult)
            val reason: AdBlockReason = item.reason ?: return@forEach
            when (item.action) {
                BlockAction.BLOCK_AND_SEND, BlockAction.BLOCK_ONLY -> adResult.blockReasons += reason
                BlockAction.REPORT_AND_SEND, BlockAction.REPORT_ONLY -> adResult.reportReasons += reason
                else -> {}
            }
            if (adResult.userDefineApp.isNullOrEmpty()) adResult.userDefineApp = item.firstDetail
            if (adResult.userDefineDomain.isNullOrEmpty()) adResult.userDefineDomain = item.secondDetail
        }
        return adResult
    }

    private companion object {
        const val SDK_VERSION = "2.31.1"
    }

    /** One mediated ad's verdict, kept in [directMediationAdReferences] under its ad object. */
    private class MediatedAd(private val unitId: String?, private val result: AdResult) : AdLifecycleHandler {
        override fun load() {}
        override fun destroy() = result.releaseResources()
        override fun onDisplay2(adRef: Any?) {}
        override fun getLoadResult(): AdResult = result
        override fun getAdResult(): AdResult = result
        override fun cleanup() {}
        override fun getAdUnitId(): String? = unitId
        override fun onDismiss2() {}
        override fun getAdData(): Any? = null
    }
}
