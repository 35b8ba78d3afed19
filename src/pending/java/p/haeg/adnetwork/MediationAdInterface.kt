/*
 * Runs one ad's mediation lifecycle as default methods over state that the implementer stores
 * through the getter and setter pairs. setupAdProvider builds AdNetworkParams and routes them to
 * an AdNetworkAdapter2, retrying while the adapter reports pending work. onAdLoadedNotify informs
 * the session listener and the event sink. loadAdResult builds a verification controller from the
 * adapter's session and params, and destroyAd releases and clears everything. loadAdResult depends
 * on setupAdProvider having set an adapter, otherwise the controller receives a null session and
 * params.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdResult
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.AHAnalyzeListener
import com.mibefen.sdk.engine.mediators.AdAnalysisParameters
import com.mibefen.sdk.engine.mediators.AdAnalysisResult
import kotlinx.coroutines.CoroutineScope

internal interface MediationAdInterface<T> : AdLifecycleHandler {

    fun prepareAdLoad()
    fun setAnalysisParameters(params: AdAnalysisParameters?)
    fun getAnalysisParameters(): AdAnalysisParameters?
    fun setMediatorConfig(params: MediationParams?)
    fun getMediatorConfig(): MediationParams?
    fun setAdLoader(loader: AdVerificationController<T>?)
    fun getAdLoader(): AdVerificationController<T>?
    fun setAdAdapter(adapter: RewardedAdData?)
    fun getAdAdapter(): RewardedAdData?
    fun setAdNetworkAdapter(adapter: AdNetworkAdapter2?)
    fun getAdNetworkAdapter(): AdNetworkAdapter2?
    fun setAdCallback(callback: DataEnricher?)
    fun getAdCallback(): DataEnricher?
    fun getCoroutineScope(): CoroutineScope
    fun resetAdState()
    fun getAdEventSink(): AdSession2
    fun getAnalyzer(): MediationCallbackReporter?

    fun createAdNetworkParams(
        ad: Any,
        mediatorExtraData: MediatorExtraData,
        adNetworkAdapterName: String?
    ): AdNetworkParams {
        // Analyzer, event sink and both config sections are read fresh from the implementer on
        // each call. A null adapter name becomes "".
        return AdNetworkParams(
            analyzer = getAnalyzer(),
            mediatorExtraData = mediatorExtraData,
            adRef = ad,
            eventBus = getAdEventSink(),
            config = getMediatorConfig()?.publisherEvents,
            inAppBiddingConfig = getMediatorConfig()?.inAppBidding
        ).apply {
            this.adapterName = adNetworkAdapterName ?: ""
        }
    }

    fun analyzeAd(
        adDataParams: AdAnalysisParameters,
        listener: AHAnalyzeListener?
    ) {
        // The parameters are stored even when there is no analyzer. The listener is only wired up
        // when an analyzer exists.
        setAnalysisParameters(adDataParams)
        val analyzer = getAnalyzer() ?: return
        val reporter = AnalyzeListenerWrapper(listener = listener)
        analyzer.setCallback(reporter)
    }

    fun onAdNoop() {
    }

    fun hasNoAdNetworkAdapter(): Boolean {
        return getAdNetworkAdapter() == null
    }

    fun createAdAdapter() {
        // The adapter is created only once, until destroyAd clears it.
        if (getAdAdapter() != null) return
        // The format is always NATIVE and placementId is null. A missing SDK or mediation value
        // falls back to AdSdk.NONE.
        val builder = FeaturesParams(
            eventBus = getAdEventSink(),
            scope = getCoroutineScope(),
            sdkType = getAnalysisParameters()?.adNetworkSdk ?: AdSdk.NONE,
            adapterName = emptyList(),
            format = AdFormat.NATIVE,
            mediation = getMediatorConfig()?.mediation ?: AdSdk.NONE,
            placementId = null
        )
        setAdAdapter(
            RewardedAdData(
                builder
            )
        )
    }

    fun getAdResult(): AdResult {
        // Without a loader, the result is UNKNOWN instead of null.
        return getAdLoader()?.adResult ?: AdResult(AdStateResult.UNKNOWN)
    }

    fun pauseAd() {
        getAdLoader()?.stopTracking()
    }

    fun resumeAd() {
        getAdLoader()?.pauseAd()
    }

    fun releaseAdNetworkAdapter() {
        // The adapter is released before its reference is dropped, so hasNoAdNetworkAdapter
        // returns true afterwards.
        getAdNetworkAdapter()?.release()
        setAdNetworkAdapter(null)
    }

    fun destroyAd() {
        // Each component is released before its setter clears it. The state and configs are reset
        // after the objects that might use them.
        getAnalyzer()?.destroy()
        getAdEventSink().releaseResources()
        getAdAdapter()?.release()
        setAdAdapter(null)
        getAdLoader()?.release()
        setAdLoader(null)
        setAdCallback(null)
        resetAdState()
        setAnalysisParameters(null)
        setMediatorConfig(null)
        getAdEventSink().releaseResources()
    }

    fun onAdEvent(params: Any?) {
    }

    fun setupAdProvider(
        ad: Any,
        mediatorExtraData: MediatorExtraData,
        adAdapterName: String? = null
    ) {
        // For example, if the first attempt returns a pending state with phase "X", adSdk is set
        // to NONE and the next attempt routes with adapter name "X" and that state as its
        // lifecycle. A null or non-pending state ends the loop. After five pending attempts, the
        // last adapter simply stays set.
        var nextAdapterName = adAdapterName
        var previousState: AdLoadState? = null
        // Up to five attempts; each one is handed the state left by the previous attempt
        repeat(5) {
            resetAdState()
            val params = createAdNetworkParams(ad, mediatorExtraData, nextAdapterName).apply {
                this.lifecycle = previousState
            }
            setAdNetworkAdapter(AdNetworkRouter.handleAdNetworkInitialization(params))
            val state = getAdNetworkAdapter()?.resolveAdData()
            previousState = state
            if (state?.consumePending() == true) {
                // This changes the caller's MediatorExtraData object, so the caller sees
                // AdSdk.NONE after any retry.
                mediatorExtraData.adSdk = AdSdk.NONE
                nextAdapterName = state.phase
            } else {
                return
            }
        }
    }

    fun onAdLoadedNotify(ref: T) {
        // prepareAdLoad runs before the listener and the ON_AD_LOADED event see the ad.
        prepareAdLoad()
        getAdNetworkAdapter()?.getSession()?.adListener?.onAdLoaded(ref)
        getAdEventSink().post(
            event = AdEventType.ON_AD_LOADED,
            params = ref
        )

    }

    fun loadAdResult(): AdResult? {
        val adNetworkSession = getAdNetworkAdapter()?.getSession()
        val params = getAdNetworkAdapter()?.getParams()
        val callback = getAdCallback()
        val adEvents = getAdEventSink()
        val analyzer = getAnalyzer()
        // Each call replaces the stored loader with a new controller and returns its verify
        // result. The result is null only if the stored loader is read back as null.
        setAdLoader(
            AdVerificationController(
                adNetworkSession,
                params,
                callback,
                adEvents,
                null,
                analyzer
            )
        )
        return getAdLoader()?.verify()
    }

    fun validateAdParameters(adParameters: AdAnalysisParameters): AdAnalysisResult? {
        // The checks run in order and stop at the first failure: unit id, then SDK support, then
        // adapter version. For example, an empty unit id gives MISSING_AD_NETWORK_UNIT_ID whatever
        // the SDK is. A null result means every check passed.
        var analysisResult: AdAnalysisResult? = null
        if (adParameters.adNetworkUnitId.isNullOrEmpty()) {
            analysisResult = AdAnalysisResult.MISSING_AD_NETWORK_UNIT_ID
        } else {
            val adNetworkSdk = adParameters.adNetworkSdk

            if (!AdapterManager.getDefaultInstance().isSdkSupported(adNetworkSdk)) {
                analysisResult = AdAnalysisResult.UNSUPPORTED_AD_NETWORK
            } else {

                val status: AdapterStatus = BuildConfigReader.getAdapterStatus(adNetworkSdk)
                // Only VERSION_MISMATCH is mapped to a result; every other adapter status leaves
                // the result null.
                when (status) {
                    AdapterStatus.VERSION_MISMATCH -> {
                        analysisResult = AdAnalysisResult.VERSION_MISMATCH
                    }

                    else -> {}
                }
            }
        }
        return analysisResult
    }

    fun getEmptyVoid(): Void? {
        return null
    }

    fun getNoValue(): Void? {
        return null
    }


}
