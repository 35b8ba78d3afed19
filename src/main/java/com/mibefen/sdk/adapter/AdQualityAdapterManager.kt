package com.mibefen.sdk.adapter

import android.content.Context
import android.view.ViewGroup
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import org.json.JSONObject
import p.haeg.adnetwork.AdAdapterFactory
import p.haeg.adnetwork.AdEventListener
import p.haeg.adnetwork.AdLifecycleHandler
import p.haeg.adnetwork.AdRegistry
import p.haeg.adnetwork.AdVerificationReporter
import p.haeg.adnetwork.AdapterRegistry
import p.haeg.adnetwork.BlockAction
import p.haeg.adnetwork.GlobalParams
import p.haeg.adnetwork.MediationAdBase
import p.haeg.adnetwork.MediationParams
import p.haeg.adnetwork.MibeFenInternal
import p.haeg.adnetwork.RuleSet
import p.haeg.adnetwork.WebViewHolder
import p.haeg.adnetwork.createAdAnalysisParameters

/**
 * Holds the ads a mediation hands in when the SDK is used as its direct mediation: each ad object
 * gets its own engine ([MediationAdBase], built as a custom mediation's ad is), which every call for
 * that ad goes to. A network plugged in through [getCustomAdNetworkAdapter] is kept in
 * [MibeFenInternal.adNetworkProtocols]; its ads are judged on its winning bid instead.
 */
class AdQualityAdapterManager : CustomMediationAdapter {
    private var mediationIntegrated = false
    /**
     * Keyed by format and ad object; an entry is an engine (MediationAdBase) or a WinningBidAd
     * verdict.
     */
    val directMediationAdReferences = AdRegistry<AdLifecycleHandler>()

    fun isMediationIntegrated(): Boolean = mediationIntegrated

    fun setMediationIntegrated(integrated: Boolean) {
        mediationIntegrated = integrated
    }

    fun removeAllViews() = directMediationAdReferences.destroyAll()

    fun removeAd(adFormat: AdFormat, ad: Any) = directMediationAdReferences.removeAd(adFormat, ad)

    /**
     * Same removal as removeAd(adFormat, ad), with the interface's argument order.
     */
    override fun removeAd(adObject: Any, adFormat: AdFormat) = removeAd(adFormat, adObject)

    fun removeBannerViews(views: List<ViewGroup>) = directMediationAdReferences.removeBannerViews(views)

    /** The adapter a custom ad network hands its [AdQualityAdNetworkProtocol] to. */
    fun getCustomAdNetworkAdapter(adSdk: AdSdk): CustomAdNetworkAdapter = object : CustomAdNetworkAdapter {
        override fun initAdQualityService(implAdQualityAdNetworkProtocol: AdQualityAdNetworkProtocol): Boolean {
            // A later protocol for the same adSdk replaces the earlier; from then on that
            // network's ads skip the engine and are judged on their winning bid.
            MibeFenInternal.adNetworkProtocols[adSdk] = implAdQualityAdNetworkProtocol
            return true
        }

        override fun getAdapterVersion(): String = SDK_VERSION

        override fun getCustomAdNetworkAdSdk(): AdSdk = adSdk
    }

    override fun initializeSDK(context: Context, mibeFenConfiguration: AHSdkConfiguration, listener: OnMibeFenInitializationCompleteListener?) {
        setMediationIntegrated(true)
        // If reading the key throws, initialisation still goes ahead with an empty key.
        MibeFen.initialize(context, runCatching { GlobalParams.apiKey }.getOrDefault(""), mibeFenConfiguration, listener)
    }

    override fun getAdapterVersion(): String = SDK_VERSION

    override fun analyzeAd(parameters: AdAnalysisParameters, analyzeListener: AHAnalyzeListener) {
        // A registered network is checked first, so its ads never get an engine.
        val protocol = MibeFenInternal.adNetworkProtocols[parameters.adNetworkSdk]
        if (protocol != null) checkWinningBid(protocol, parameters, AdVerificationReporter(null, analyzeListener))
        else mediatedAd(parameters.adObject, parameters.adFormat, parameters.mediationUnitId)?.analyzeAd(parameters, analyzeListener)
    }

    override fun verifyAd(
        adObject: Any, adFormat: AdFormat, adContent: String?, networkId: Int, mediationUnitId: String?,
        adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any>?,
        mediationCallback: AdQualityListener
    ): VerificationStatus = verify(
        adObject, adFormat, adContent, networkId, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid,
        extraData, mediationCallback
    )

    override fun onDisplayAd(
        adObject: Any, adFormat: AdFormat, adContent: String?, networkId: Int, mediationUnitId: String?,
        adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any>?,
        mediationCallback: AdQualityListener?
    ) {
        // An ad handed in on load keeps its engine (or its winning bid's verdict); one first handed in at display is
        // verified now.
        if (engine(adObject, adFormat) == null && directMediationAdReferences.getAd(adFormat, adObject) !is WinningBidAd) {
            verify(
                adObject, adFormat, adContent, networkId, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid,
                extraData, mediationCallback
            )
        }
        // Runs even right after verify; for a WinningBidAd, engine is null, so this does nothing.
        onAdDisplayed(adObject, adFormat)
    }

    override fun onAdDisplayed(adObject: Any, adFormat: AdFormat) {
        // No-op when the entry is a verdict or a destroyed engine; the same holds for clicks and
        // closes.
        engine(adObject, adFormat)?.attachAd(adObject)
    }

    override fun onAdClicked(adObject: Any, adFormat: AdFormat) {
        engine(adObject, adFormat)?.onAdClicked(adObject, adFormat)
    }

    override fun onAdClosed(adObject: Any, adFormat: AdFormat) {
        engine(adObject, adFormat)?.onAdClosed(adObject, adFormat)
    }

    override fun setAdapterMismatchInfoListener(completion: AdapterMismatchListener) =
        AdapterRegistry.setAdapterMismatchListener(completion)

    override fun getAdState(adFormat: AdFormat?, instance: Any): AdStateResult {
        // With no format, every format is searched in AdFormat.values() order and the first known
        // state wins.
        val formats = adFormat?.let { listOf(it) } ?: AdFormat.values().toList()
        return formats.map { directMediationAdReferences.getResultByObject(instance, it).adStateResult }
            .firstOrNull { it != AdStateResult.UNKNOWN } ?: AdStateResult.UNKNOWN
    }

    override fun isMibeFenReady(): Boolean = MibeFenInternal.initStartedFlag.get()

    /**
     * Hands the ad to its engine, the interface's arguments in the order [MediationAdBase.verifyAd]
     * takes them (as [createAdAnalysisParameters] lines them up); the engine's listener tells the
     * mediation's callback each verdict. A registered network's ad is judged on its winning bid.
     */
    private fun verify(
        adObject: Any, adFormat: AdFormat, adContent: String?, networkId: Int, mediationUnitId: String?,
        adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any>?,
        mediationCallback: AdQualityListener?
    ): VerificationStatus {
        val adSdk = AdSdk.valueFrom(networkId)
        // Without a callback the engine gets no listener, so no verdict reaches the mediation.
        val events = mediationCallback?.let { MediationEvents(it) }
        MibeFenInternal.adNetworkProtocols[adSdk]?.let {
            // A registered network's ad always returns here, with WAIT_FOR_DIAGNOSING.
            return checkWinningBid(it, createAdAnalysisParameters(
                adFormat, adObject, adContent, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, adSdk
            ), AdVerificationReporter(events))
        }
        // DO_NOT_WAIT when the format has no engine.
        return mediatedAd(adObject, adFormat, mediationUnitId)?.verifyAd(
            adObject, adContent, adSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid,
            extraData, events
        ) ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * A registered network's ad: the block list is matched against its winning bid's content, as a built-in
     * network's ad JSON is; the verdict is kept for the ad object and told to the listeners, and a blocked ad's
     * network is told to drop it from its cache.
     */
    private fun checkWinningBid(
        protocol: AdQualityAdNetworkProtocol, params: AdAnalysisParameters, reporter: AdVerificationReporter
    ): VerificationStatus {
        // A missing unit id becomes "" for the bid lookup, the kept verdict and the reports.
        val unitId = params.mediationUnitId.orEmpty()
        val bid = protocol.getWinningBid(unitId, params.adFormat, params.adObject)
        val result = AdResult(AdStateResult.VERIFIED)
        // Only BLOCK_AND_SEND and REPORT_AND_SEND items count; other actions are ignored.
        RuleSet().evaluate(JSONObject().put("content", bid.content)).forEach { item ->
            when (item.getActionFor(false)) {
                BlockAction.BLOCK_AND_SEND -> result.blockReasons += item.blockReason
                BlockAction.REPORT_AND_SEND -> result.reportReasons += item.blockReason
                else -> {}
            }
        }
        // Any earlier entry for this ad object is dropped before the new verdict is kept.
        directMediationAdReferences.removeAd(params.adFormat, params.adObject)
        directMediationAdReferences.putAd(params.adFormat, params.adObject, WinningBidAd(unitId, result))
        if (result.blockReasons.isEmpty() && result.reportReasons.isEmpty()) {
            reporter.reportVerified(params.adObject, params.adFormat, params.adNetworkSdk, unitId)
        } else {
            // Any block reason makes the ad BLOCKED; report reasons alone make it REPORTED.
            result.changeAdStateIfNeeded(if (result.blockReasons.isEmpty()) AdStateResult.REPORTED else AdStateResult.BLOCKED)
            reporter.reportIncident(
                params.adObject, params.adFormat, params.adNetworkSdk, bid.creativeId, unitId, result.blockReasons,
                result.reportReasons, null, null, result.blockReasons.isNotEmpty(), false
            )
            if (result.blockReasons.isNotEmpty()) {
                // Only a blocked ad's network clears its cache; a reported ad stays cached.
                protocol.onAdBlockedCleanCache(unitId, params.adFormat, params.adObject, bid.adNetworkUnitId, bid.creativeId)
            }
        }
        // The verdict has already been reported by now, yet the mediation is always told to wait.
        return VerificationStatus.WAIT_FOR_DIAGNOSING
    }

    /**
     * The ad's engine, unless it was destroyed since (a config result destroys the kept ones, which
     * must not be verified or shown again).
     */
    private fun engine(adObject: Any, adFormat: AdFormat): MediationAdBase<*>? =
        (directMediationAdReferences.getAd(adFormat, adObject) as? MediationAdBase<*>)?.takeIf { it.storage != null }

    /**
     * The ad's engine, kept under its ad object: one per ad, made as a custom mediation's ad is
     * (its `CUSTOM_<format>` handler).
     */
    private fun mediatedAd(adObject: Any, adFormat: AdFormat, mediationUnitId: String?): MediationAdBase<*>? {
        // Reusing the kept engine keeps one engine per ad object.
        engine(adObject, adFormat)?.let { return it }
        // Clears a destroyed engine or a WinningBidAd under the same key before a new engine is
        // made.
        directMediationAdReferences.removeAd(adFormat, adObject)
        // Built as AdSdk.CUSTOM whatever network served the ad.
        val params = MediationParams(AdSdk.CUSTOM, adObject, null, null, null, mediationUnitId)
        params.webView = when (adFormat) {
            AdFormat.BANNER -> WebViewHolder.CUSTOM_BANNER
            AdFormat.INTERSTITIAL -> WebViewHolder.CUSTOM_INTERSTITIAL
            AdFormat.REWARDED, AdFormat.REWARDED_INTERSTITIAL -> WebViewHolder.CUSTOM_REWARDED
            AdFormat.NATIVE -> WebViewHolder.CUSTOM_NATIVE
            else -> return null
        }
        params.adFormat = adFormat
        // Only a MediationAdBase is kept; any other adapter gives null and nothing is stored.
        return (AdAdapterFactory.create(params) as? MediationAdBase<*>)?.also { directMediationAdReferences.putAd(adFormat, adObject, it) }
    }

    private companion object {
        /**
         * Reported as the adapter version by the manager and by each custom network adapter.
         */
        const val SDK_VERSION = "2.31.1"
    }

    /** A registered network's ad, kept in [directMediationAdReferences] under its ad object: its verdict. */
    private class WinningBidAd(private val unitId: String, private val result: AdResult) : AdLifecycleHandler {
        override fun release() {}
        /**
         * Only destroy does work, releasing the verdict; there is no engine to drive.
         */
        override fun destroy() = result.releaseResources()
        override fun onDisplay(adRef: Any?) {}
        override fun getLoadResult(): AdResult = result
        override fun getAdResult(): AdResult = result
        override fun cleanup() {}
        override fun getAdUnitId(): String = unitId
        override fun onDismiss2() {}
        override fun getAdData(): Any? = null
    }

    /** The engine's listener for one ad: tells the mediation's callback each verdict. */
    private class MediationEvents(private val callback: AdQualityListener) : AdEventListener {
        override fun onAdVerified(adObject: Any?, adFormat: AdFormat, adNetworkId: Int, adNetworkName: String, timestamp: Long) =
            callback.onAdVerified(adObject, adFormat, adNetworkId, adNetworkName, timestamp)

        override fun onAdNotVerified(
            adObject: Any?, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason,
            adNetworkId: Int, adNetworkName: String, timestamp: Long
        ) = callback.onAdNotVerified(adObject, adFormat, reason, adNetworkId, adNetworkName, timestamp)

        override fun onAdIncident(
            adObject: Any?, adFormat: AdFormat, unitId: String, adNetworkId: Int, adNetworkName: String,
            creativeId: String, applicableIncidentTypes: Array<AdBlockReason>,
            reportIncidentTypes: Array<AdBlockReason>, timestamp: Long
        ) = callback.onAdIncident(
            adObject, adFormat, unitId, adNetworkId, adNetworkName, creativeId, applicableIncidentTypes,
            reportIncidentTypes, timestamp
        )
    }
}
