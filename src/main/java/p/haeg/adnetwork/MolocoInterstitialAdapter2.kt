/*
 * Builds and drives a Moloco interstitial adapter. The companion's wrapper, which holds the Moloco
 * VAST and MRAID activity class names and a PlayerMuteMonitor, goes to the base class, and the
 * constructor then loads the config and runs loadAdWithPlacement. After a load, sendEvent starts a
 * reflective WebView extraction on the loaded view. If that returns no WebView, verificationStatus
 * becomes WAIT_FOR_DIAGNOSING and the extraction is repeated on the displayed activity.
 * verificationStatus is the state shared by onAdLoaded, onAdActivityDisplayed and
 * getVerificationStatus.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import B5.N_2

internal class MolocoInterstitialAdapter2(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(adNetworkParams, createAdWrapper(adNetworkParams), false) {

    /**
     * Set only by initConfig; being lateinit, any sendEvent call before initConfig has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: MolocoInterstitialAdapter

    /**
     * Starts at DO_NOT_WAIT; only the onAdLoaded callback changes it, and nothing in this class
     * ever sets it back.
     */
    private var verificationStatus = VerificationStatus.DO_NOT_WAIT

    init {
        // Must come before loadAdWithPlacement so config is set if setup leads to a sendEvent call.
        initConfig()
        loadAdWithPlacement(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            null,
        )
    }

    /**
     * With a null activity only the base handling runs; otherwise the player-data event is posted
     * whatever the status, after the optional second extraction under the default event name
     * "onAdDisplayed".
     */
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        activity?.let {
            if (verificationStatus == VerificationStatus.WAIT_FOR_DIAGNOSING) {
                sendEvent(
                    extractFrom = it
                ) {
                    // Not interested in result
                }
            }
            getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, it)
        }
    }

    /**
     * Does not call super; it only stops the current adData.
     */
    override fun onAdDisplayed() {
        adData.onStop()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return verificationStatus
    }

    /**
     * A null view skips extraction, so the status stays as it was.
     */
    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        adNetworkView?.let {
            sendEvent(
                extractFrom = it,
                eventFunctionName = "onAdLoaded",
                resultCallback = { webView ->
                    // No WebView yet: extraction is retried once the ad activity is displayed
                    if (webView == null) {
                        verificationStatus = VerificationStatus.WAIT_FOR_DIAGNOSING
                    }
                })
        }
    }

    fun initConfig() {
        // The cast is unchecked, so a null or differently typed object from getAdObject throws
        // here, during construction.
        config = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as MolocoInterstitialAdapter
    }

    companion object {

        /**
         * Runs inside the superclass constructor call, so it may use only the params; its class
         * name list later becomes displayActivityClassNameList, which loadAd passes to
         * MolocoAdWrapper.
         */
        fun createAdWrapper(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.MOLOCO,
                    listOf(
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity",
                        "com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidActivity",
                    ),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    createAdConfig(adNetworkParams),
                )
            )
        }

        /**
         * The stats key joins the reflection id name and a suffix, giving
         * "MOLOCO_INTERSTITIAL_EXOPLAYERmr_ad_Pref_Key".
         */
        private fun createAdConfig(adNetworkParams: AdNetworkParams): PlayerMuteMonitor {
            return PlayerMuteMonitor(
                PlayerParams(
                    adSdk = AdSdk.MOLOCO,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.MRAID,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER,
                    playerExtractorDispatcher = N_2.b(),
                    callbackDispatcher = N_2.c(),
                    sharedPrefKeyForStats = ReflectionId.MOLOCO_INTERSTITIAL_EXOPLAYER.name + "mr_ad_Pref_Key",
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )
        }
    }

    /**
     * A null view or null extra data, or a view holder that is not an AdMetaDataExtractor, leaves
     * adData unchanged.
     */
    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        if (adView == null || mediatorExtraData == null) {
            return
        }
        ClassAvailability.safeRun {
            val dataExtractor =
                getParams().adViewHolder as? AdMetaDataExtractor<Any> ?: return@safeRun

            adData = MolocoAdWrapper(
                adView,
                getFeatures()?.params?.displayActivityClassNameList,
                AdFormat.INTERSTITIAL,
                mediatorExtraData,
                dataExtractor,
                getEventBus(),
            )
        }
    }

    /**
     * Passes config.obj.md, or 12 when that is null, along with the caller's event name and
     * callback to the impression tracker; it reads config, so initConfig must already have run.
     */
    fun sendEvent(
        extractFrom: Any,
        eventFunctionName: String = "onAdDisplayed",
        resultCallback: ((WebView?) -> Unit)? = null,
    ) {
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                getParams().scope,
                ReflectionId.MOLOCO_INTERSTITIAL_MRAID_WEBVIEW,
                extractFrom,
                config.obj.md ?: 12,
                adVerifier,
                MolocoInterstitialAdapter2::class.java,
                eventFunctionName,
                resultCallback,
            )
        )
    }
}
