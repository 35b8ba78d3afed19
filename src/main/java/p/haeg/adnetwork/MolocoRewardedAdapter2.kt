/*
 * Adapter for Moloco rewarded ads that wraps the loaded ad in a MolocoAdWrapper and searches for
 * the ad's MRAID WebView. Construction reads the Moloco rewarded config and builds the ad data. On
 * load, a reflection search for the WebView starts. If there is no view, or the search reports no
 * WebView, the status becomes WAIT_FOR_DIAGNOSING and the events bridge reports the ad as not
 * verified. In that state, the activity shown at display time is searched again with
 * "onAdDisplayed". The companion builds the feature and player-mute parameters passed to the base
 * class.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class MolocoRewardedAdapter2(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(adNetworkParams, createRewardedAdData(adNetworkParams), false) {

    /**
     * Kotlin runs init blocks and property initializers in source order, so verificationStatus,
     * declared below, gets DO_NOT_WAIT only after this block, and config stays uninitialized if no
     * Moloco config is registered.
     */
    init {
        loadMolocoConfig()
        loadAd(adNetworkParams.adRef, adNetworkParams.mediatorExtraData)
    }

    private lateinit var config: MolocoRewardedConfig

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            // The display-time search runs only after the load-time search found no WebView.
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
                sendEventToWebView(activity)
            }
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
        }
    }

    private var verificationStatus = VerificationStatus.DO_NOT_WAIT

    /**
     * Only stops adData; the base display handling is not called.
     */
    override fun onAdDisplayed() {
        adData.onStop()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return verificationStatus
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        adNetworkView?.let {
            // The callback gets the WebView found, or null, and only null marks the ad for
            // diagnosis.
            sendEventToWebView(it, "onAdLoaded") {
                if (it == null) {
                    markWaitingForDiagnosing()
                }
            }
        } ?: run {
            markWaitingForDiagnosing()
        }
    }

    private fun markWaitingForDiagnosing() {
        verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
        getParams().eventsBridge?.onAdNotVerified(
            getParams().mediatorExtraData.adObject,
            AdFormat.REWARDED,
            AdSdk.MOLOCO,
            getParams().mediatorExtraData.placementId,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            getParams().publisherEventsBridge
        )
    }

    private fun loadMolocoConfig() {
        val adObject = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoRewardedConfig
        adObject?.let { config = it }
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without both the view and mediator data, or when the loaded ad is not a
        // AdMetaDataExtractor, adData is left as it was.
        if (adView != null && mediatorExtraData != null) {
            (getParams().adViewHolder as? AdMetaDataExtractor<Any>)?.let {
                adData = MolocoAdWrapper(
                    adView,
                    getFeatures()?.params?.displayActivityClassNameList,
                    AdFormat.REWARDED,
                    mediatorExtraData,
                    it,
                    getEventBus()
                )
            }
        }
    }

    companion object {
        fun createRewardedAdData(adNetworkParams: AdNetworkParams): RewardedAdData = RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.MOLOCO,
                listOf(
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                    "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity"
                ),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createPlayerParams(adNetworkParams)
            )
        )

        /**
         * Player params for the Moloco rewarded ExoPlayer search; the preference key is the enum
         * name followed by "Mraid_Pref_Key".
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams): PlayerMuteMonitor = PlayerMuteMonitor(
            PlayerParams(
                AdSdk.MOLOCO,
                AdFormat.REWARDED,
                AdDataType.MRAID,
                adNetworkParams.scope,
                ReflectionId.MOLOCO_REWARDED_EXOPLAYER,
                N_2.a(),
                N_2.c(),
                "${ReflectionId.MOLOCO_REWARDED_EXOPLAYER.name}Mraid_Pref_Key",
                PlayerConfigOwner.AD
            )
        )
    }

    private fun sendEventToWebView(
        extractFrom: Any?,
        eventFunctionName: String = "onAdDisplayed",
        resultCallback: ((WebView?) -> Unit)? = null
    ) {
        // Returns without searching when extractFrom is null; the depth is config.obj.md once
        // config is loaded, otherwise 6.
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                getParams().scope,
                ReflectionId.MOLOCO_REWARDED_MRAID_WEBVIEW,
                extractFrom ?: return,
                (if (::config.isInitialized) config.obj.md else null) ?: 6,
                adVerifier,
                MolocoRewardedAdapter2::class.java,
                eventFunctionName,
                resultCallback
            )
        )
    }
}
