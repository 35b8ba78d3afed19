/*
 * Runs the ironSource rewarded adapter. Request data is built in the companion object before the
 * superclass constructor runs. The init block then loads the config and starts an ad load with
 * adRef. Both the loaded and the displayed events go through dispatchCallback, which asks the
 * impression tracker to extract the rewarded WebView by reflection, using the md value from the
 * config. On load, the result callback reports the ad as not verified with reason
 * AD_VALIDATED_ON_DISPLAY. getVerificationStatus answers DO_NOT_WAIT.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class RewardedAdapter(
    adParams: AdNetworkParams,
) : BaseAdAdapter2(
    adParams, buildRequest(adParams),
    false
) {

    private var ironSourceConfig: RewardedConfig6? = null

    init {
        // The config is read before the ad load starts, so md lookups can use it.
        loadRewardedConfig()

        loadAdWithPlacement(adParams.adRef, adParams.mediatorExtraData, null, null)
    }

    fun loadRewardedConfig() {
        // The cast yields null if the manager returns another type or null, so construction
        // from init still succeeds.
        ironSourceConfig = AdapterManager
            .getDefaultInstance()
            .getAdObject(AdSdk.IRONSOURCE, AdFormat.REWARDED)
                as? RewardedConfig6
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            // Extraction on display starts from the activity instead of the ad view.
            dispatchCallback(it, "onAdDisplayed")
        }
    }

    override fun onAdDisplayed() {
        // Re-reads the config, so later extractions use the manager's current md.
        loadRewardedConfig()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }


    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        try {
            // On failure the exception is logged and adData keeps its previous value.
            adData =
                IronSourceRewardedAdapter2(
                    adView,
                    getActivityClassNameList(),
                    mediatorExtraData,
                    getEventBus(),
                    getParams().adViewHolder as? AdMetaDataExtractor<Any>,
                    getParams().isActive
                )
        } catch (ex: Exception) {
            ErrorLogger.log(ex)
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        adNetworkView?.let {
            try {
                // The callback ignores the WebView it receives. It only raises the not-verified
                // event, deferring validation to display time.
                dispatchCallback(it, "onAdLoaded") { view ->
                    getParams().eventsBridge?.onAdNotVerified(
                        getParams().mediatorExtraData.adObject,
                        AdFormat.REWARDED,
                        AdSdk.IRONSOURCE,
                        getParams().mediatorExtraData.placementId,
                        DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                        getParams().publisherEventsBridge
                    )
                }
            } catch (ex: Exception) {
                ErrorLogger.log(ex)
            }
        }
    }

    companion object {
        fun buildRequest(adParams: AdNetworkParams): RewardedAdData {
            val featureParams = FeaturesParams(
                adParams.eventBus,
                adParams.scope,
                AdSdk.IRONSOURCE,
                AdSdkResolver.getActivityClassNames(),
                AdFormat.REWARDED,
                adParams.mediatorExtraData.adSdk,
                adParams.mediatorExtraData.placementId,
                EmptyInitListener(),
            )
            return RewardedAdData(featureParams)
        }
    }

    /**
     * md falls back to 0 when there is no config or no WebView config. With no resultCallback, as
     * on the displayed path, extraction runs without a follow-up.
     */
    fun dispatchCallback(from: Any, name: String, resultCallback: ((WebView?) -> Unit)? = null) {
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                coroutineScope = getParams().scope,
                reflectionId = ReflectionId.IRONSOURCE_REWARDED_WEBVIEW,
                from = from,
                md = ironSourceConfig?.wvConfig?.getActualMd(
                    getParams().mediatorExtraData.adSdk,
                    AdFormat.REWARDED
                ) ?: 0,
                jsWrapperFlow = adVerifier,
                adNetworkClass = RewardedAdapter::class.java,
                functionName = name, resultCallback = resultCallback
            )
        )
    }
}
