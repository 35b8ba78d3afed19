/*
 * Runs one verification pass over an ad. verify extracts data through the session, creates a
 * WebAdPresenter tracker, and evaluates the rule set against both the session's view data and the
 * extracted JSON. It then reports the ad as loaded or blocked and releases every reference it
 * holds. release runs after verify whether verification succeeds or throws, so a second call on
 * the same instance works with cleared fields. stopTracking and pauseAd act on the tracker only
 * while it still exists.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashSet

class AdVerificationController<T>(
    private var adNetworkDetails: AdPair?,
    private var adNetworkParams: AdNetworkParams?,
    private var dataEnricher: DataEnricher?,
    private val eventBus: EventBus,
    private var publisherListener: AHListener?,
    private var internalEventsBridge: AdAnalysisHandler?
) {
    private var adTracker: WebAdPresenter<T>? = null
    private var ruleSet: RuleSet? = RuleSet()
    /**
     * This is reset at the start of each verify and filled by merge in verifyData, and release
     * then calls releaseResources on it.
     */
    var adResult: AdResult = AdResult(AdStateResult.UNKNOWN)
        private set
    private var adUnit: AdAdapter2? = adNetworkDetails?.config
    private var adObject: T? = adNetworkParams?.mediatorExtraData?.adObject as? T?

    fun verify(): AdResult {
        // It stays UNKNOWN if extraction or verification throws, since the exception is only
        // logged.
        var localDataResult = AdResult(AdStateResult.UNKNOWN)
        adResult = AdResult(AdStateResult.UNKNOWN)
        try {
            val extractedAdData = extractAdData()
            localDataResult = verifyData(extractedAdData)
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
        }
        // This runs on both paths and clears listeners, tracker, ad unit and params, so callers
        // should use the returned value rather than this controller's fields afterwards.
        release()
        return localDataResult
    }

    private fun buildAdInfo(): AdParams {
        return AdParams(
            adNetworkParams?.mediatorExtraData?.bidId,
            adNetworkParams?.mediatorExtraData?.adSdk
        ).apply {
            // adFormat is always NATIVE, while format follows the mediator data and falls back to
            // NATIVE.
            adFormat = AdFormat.NATIVE
            format = adNetworkParams?.mediatorExtraData?.format ?: AdFormat.NATIVE
            adUnitId = adUnit?.adUnitId
            placement = adUnit?.adUnitName
        }
    }

    private fun reportAdLoaded() {
        internalEventsBridge?.onAdLoadSuccess(
            adObject,
            AdFormat.NATIVE,
            adUnit?.adSdk,
            adNetworkParams?.mediatorExtraData?.placementId ?: "",
            publisherListener
        )
    }

    fun stopTracking() {
        adTracker?.stop()
    }

    fun pauseAd() {
        // Refreshes the ad unit, then resets the tracker's flag only when the tracker is an
        // AdViewController.
        adUnit?.refresh()

        (adTracker as? AdViewController<*>)?.reinitDucFlag()
    }

    private fun extractAdData(): JSONObject {
        val adObject = adObject
        val extractedAdData =
            adNetworkDetails?.session?.extract(adObject!!, adUnit?.adPayload) ?: JSONObject()
        val adInfo = buildAdInfo()
        val trackerAdUnit = adUnit
        val format = adNetworkParams?.mediatorExtraData?.format ?: AdFormat.NATIVE
        // A new tracker is built on each call and stored in adTracker, replacing any earlier one.
        // It is told whether the events bridge has a callback.
        val quickMetrics = WebAdPresenter(
            adInfo,
            trackerAdUnit,
            dataEnricher,
            format,
            this@AdVerificationController.adObject,
            eventBus,
            internalEventsBridge?.hasCallback() == true,
            isFluid = false,
            jsonData = adNetworkParams?.mediatorExtraData?.jsonData
        )
            .also { tracker ->
                adTracker = tracker
            }
        // The placement defaults to an empty string, and header-bidding data is passed on only
        // when the tracker is an AdViewController.
        adUnit?.let { adUnit ->
            val placementId = adNetworkParams?.mediatorExtraData?.placementId ?: ""
            quickMetrics.attachAdUnit(placementId, adUnit, adUnit.adNetworkKey, dataEnricher)
            adUnit.adPayload?.headerBidding?.let { headerBidding ->
                (adTracker as? AdViewController<*>)?.headerBidding = headerBidding
            }
        }
        // handleAdResult is skipped when there is no ad object.
        adObject?.let {
            adTracker?.handleAdResult(adObject, extractedAdData)
        }
        return extractedAdData
    }

    /**
     * A second call skips the members that are already null, but adResult.releaseResources runs
     * again.
     */
    fun release() {
        publisherListener = null
        internalEventsBridge = null
        adTracker?.release()
        adTracker = null
        adUnit?.release()
        adUnit = null
        adObject = null
        ruleSet = null
        dataEnricher = null
        adNetworkDetails = null
        adNetworkParams?.release()
        adNetworkParams = null

        adResult.releaseResources()
    }

    private fun matchRules(internalData: JSONObject?): Set<BlockItem> {
        // A JSONException from conversion counts as no match rather than failing verification.
        if (internalData == null) return emptySet()
        return try {
            ruleSet?.evaluate(JsonConverter.convert(internalData)) ?: emptySet()
        } catch (ignored: JSONException) {
            emptySet()
        }
    }

    private fun verifyData(extractedData: JSONObject): AdResult {
        val verificationDataResult = AdResult(AdStateResult.UNKNOWN)
        val adView = adNetworkParams?.adRef
        val verifyObject = adNetworkDetails?.session
        // This second data source is the session's extraction of adRef, or null when either is
        // missing, and that null goes straight to ruleSet.evaluate.
        val dataLocal: JSONObject? = if (adView != null && verifyObject != null) {
            verifyObject.extract(adView)
        } else {
            null
        }
        var defaultApp: String? = null
        var defaultDomain: String? = null

        val remoteMatches = ruleSet?.evaluate(dataLocal) ?: emptySet()
        val localMatches = matchRules(extractedData)
        // The LinkedHashSet keeps remote matches first and drops any local match equal to one
        // already present, so each rule is handled once, in that order.
        val verificationRules = LinkedHashSet<BlockItem>(remoteMatches)
        verificationRules += localMatches

        // With no match, the result becomes VERIFIED, is merged, and the ad is reported as loaded
        // without any block events.
        if (verificationRules.isEmpty()) {
            verificationDataResult.changeAdStateIfNeeded(AdStateResult.VERIFIED)
            adResult.merge(verificationDataResult)
            reportAdLoaded()
            return verificationDataResult
        }

        val blockReasons = LinkedHashSet<AdBlockReason>()
        val reportReasons = LinkedHashSet<AdBlockReason>()

        verificationRules.forEach { verificationRule ->
            verificationDataResult.changeAdStateIfNeeded(verificationRule.adStateResult)
            verificationDataResult.blockReasons.add(verificationRule.blockReason)
            // Only BLOCK_AND_SEND and REPORT_AND_SEND act further; other actions keep just the
            // state and reason recorded above.
            when (verificationRule.getBlockAction(isSingleEntry = false)) {
                BlockAction.BLOCK_AND_SEND -> {
                    verificationRule.blockReason?.let {
                        blockReasons += it
                    }
                    // Later rules fill only a value that is still empty. For example, rules with
                    // apps null, "a" and "b" in order leave defaultApp as "a".
                    if (defaultApp.isNullOrEmpty()) {
                        defaultApp = verificationRule.userDefineApp
                    }
                    if (defaultDomain.isNullOrEmpty()) {
                        defaultDomain = verificationRule.userDefineDomain
                    }
                    // Blocking matches reach the tracker with isBlock true, while report matches
                    // below pass false.
                    trackMatch(extractedData, verificationRule, true)
                }

                BlockAction.REPORT_AND_SEND -> {
                    verificationRule.blockReason?.let {
                        reportReasons += it
                    }
                    if (defaultApp.isNullOrEmpty()) {
                        defaultApp = verificationRule.userDefineApp
                    }
                    if (defaultDomain.isNullOrEmpty()) {
                        defaultDomain = verificationRule.userDefineDomain
                    }
                    trackMatch(extractedData, verificationRule, false)
                }

                else -> {}
            }
        }

        // Only blocking reasons suppress the loaded report, so report-only matches still count the
        // ad as loaded; otherwise ON_AD_BLOCKED is posted with the block reasons.
        if (blockReasons.isEmpty()) {
            reportAdLoaded()
        } else {
            (adTracker as? AdViewController<*>)?.onPreRender()
            eventBus.post(AdLifecycleEvent.ON_AD_BLOCKED, blockReasons.toTypedArray())
        }

        // This runs whether or not anything blocked and passes both reason sets.
        reportBlock(blockReasons, reportReasons, defaultApp, defaultDomain)

        verificationDataResult.userDefineApp = defaultApp
        verificationDataResult.userDefineDomain = defaultDomain

        // The same local result is merged into adResult and returned to verify.
        adResult.merge(verificationDataResult)
        return verificationDataResult
    }

    private fun reportBlock(
        blockReasons: MutableSet<AdBlockReason>,
        reportReasons: MutableSet<AdBlockReason>,
        userDefinedApp: String?,
        userDefinedDomain: String?
    ) {
        // Without an ad unit nothing is reported, and the unit resolves the placement from the ad
        // object.
        adUnit?.let { unit ->
            internalEventsBridge?.onAdBlocked(
                adObject,
                adNetworkParams?.mediatorExtraData?.format ?: AdFormat.NATIVE,
                unit.adSdk,
                unit.resolvePlacement(adObject),
                unit.adUnitId,
                publisherListener,
                blockReasons,
                reportReasons,
                userDefinedApp,
                userDefinedDomain
            )
        }
    }

    private fun trackMatch(extractedData: JSONObject, match: BlockItem, isBlock: Boolean) {
        // Nothing is sent once the ad object or tracker has been cleared, as happens after
        // release.
        adObject?.let { adObject ->
            adTracker?.sendAd(adObject, extractedData, match, isBlock, immediate = false)
        }
    }
}
