/*
 * Handles Vungle rewarded ads mediated through another SDK. Construction builds rewarded feature
 * data that watches the Vungle activity, then wraps the ad reference at once. handleAdObject
 * builds a VungleAdWrapper around the extractor already stored in the params. A shared config is
 * loaded when the companion first initializes and reloaded on each prepare. When that config has a
 * dynamicWV section, it drives a poller that searches the displayed activity for its WebView.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class VungleRewardedAdNetwork(adNetworkParams: AdNetworkParams) : MediatedAdNetwork(
    adNetworkParams,
    buildRewardedAdData(adNetworkParams),
    false
) {

    init {
        // The wrapper is created only when both the ad reference and the mediator data are
        // non-null.
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    companion object {

        private fun buildRewardedAdData(adNetworkParams: AdNetworkParams): RewardedAdData {
            val adDataConfig = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.VUNGLE,
                listOf("com.vungle.ads.internal.ui.VungleActivity"),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyInitListener())

            return RewardedAdData(adDataConfig)
        }

        /**
         * Shared by every instance; null when the manager holds no RewardedAdConfig for Vungle
         * rewarded.
         */
        var vungleAdInstance: RewardedAdConfig? = null

        /**
         * Runs once, when the companion first initializes, so a config registered later is picked
         * up only by the reload in onAdPrepare.
         */
        init {
            loadVungleAdInstance()
        }

        private fun loadVungleAdInstance() {
            setVungleAd(
                AdapterManager.getDefaultInstance()
                    .getAdObject(
                        AdSdk.VUNGLE,
                        AdFormat.REWARDED
                    ) as? RewardedAdConfig
            )
        }

        private fun setVungleAd(vungleAd: RewardedAdConfig?) {
            vungleAdInstance = vungleAd
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Without a loaded config or its dynamicWV section, no poller starts.
        vungleAdInstance?.dynamicWV?.let { config ->
            DynamicPoller.create(
                PollerConfig(
                    initialDelayMS = config.initialDelayMS,
                    maxDurationMS = config.timeoutMS,
                    delayMultiplier = config.delayMultiplier,
                    coroutineScope = getParams().scope,
                    sharedPrefKeyForStats = "VungleRewardedJsonAdNetwork_dmp_pref_key",
                    description = "VungleRewardedJsonAdNetwork",
                ),
                {
                    // The poller looks up the WebView inside the activity passed to this call, and
                    // the next lambda hands any WebView found to verification.
                    WebUtils.findActivityWebView(activity)
                },
                { webView ->
                    verificationHelper.onWebViewAttached(webView)
                },
            )
        }
    }

    override fun extractAdJson(data: Any): JSONObject? {
        // The argument is unused; the extractor's data is returned only when it is a JSONObject,
        // and null otherwise.
        return adUnit?.extractor?.getData() as? JSONObject
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        loadVungleAdInstance()
    }

    override fun createAdData(adView: Any?, adContent: String?): Any? {
        return adView
    }

    override fun handleAdObject(awaitAdObject: Any?, mediatorExtraData: MediatorExtraData?) {
        if (awaitAdObject == null || mediatorExtraData == null) {
            return
        }
        // The params' adViewHolder must already hold an AdMetaDataExtractor, or this cast throws.
        adUnit = VungleAdWrapper(
            awaitAdObject,
            getFeatures()?.params?.displayActivityClassNameList,
            mediatorExtraData,
            AdFormat.REWARDED,
            getParams().adViewHolder as AdMetaDataExtractor<Any>,
            getEventBus()
        )
    }

    override fun onAdShown(awaitAdObject: Any?) {
        onAdDisplayed(awaitAdObject)
    }

    /**
     * Always null, so a load result never supplies the ad object here.
     */
    override fun extractAdObject(loadAdResult: Any?): Any? {
        return null
    }
}
