/*
 * Tracks a Vungle interstitial shown under a mediator. An InterstitialJsonAd config, shared by the
 * whole class, is loaded when the companion initializes and reloaded on every destroy; its
 * dynamicWV settings control WebView discovery. handleAdObject wraps the view in a
 * VungleAdWrapper. Once the ad activity is displayed, a DynamicPoller keeps asking an
 * ActivityWebViewSupplier for that activity's WebView, and the callback passes it to the
 * verification helper.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class VungleInterstitialNetwork(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        createNetworkParams(adNetworkParams),
        false
    ) {


    companion object {
        /**
         * Shared by every instance, so a reload in any instance's destroy replaces it for all of
         * them.
         */
        private var vungleConfig: InterstitialJsonAd? = null

        init {
            loadConfig()
        }

        private fun setConfig(config: InterstitialJsonAd?) {
            vungleConfig = config
        }

        private fun loadConfig() {
            val config = (AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.VUNGLE, AdFormat.INTERSTITIAL) as? InterstitialJsonAd)
            setConfig(config)
        }

        private fun createNetworkParams(adNetworkParams: AdNetworkParams): RewardedAdData {
            val params = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.VUNGLE,
                listOf(
                    "com.vungle.ads.internal.ui.VungleActivity"
                ),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.getAdSdk(),
                adNetworkParams.mediatorExtraData.getPlacementId(),
                EmptyInitListener()
            )

            // Returned as RewardedAdData, although the format passed in is INTERSTITIAL.
            return RewardedAdData(params)
        }
    }


    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(adNetworkObject: Any?): Any? {
        return null
    }

    override fun extractAdJson(data: Any): JSONObject? {
        val adObjectData = adUnit?.extractor?.getData()
        if (adObjectData is JSONObject) {
            return adObjectData
        } else {
            return null
        }
    }

    override fun createAdData(adObject: Any?, mediatorExtraData: String?): Any? {
        return adObject
    }

    override fun destroy() {
        super.destroy()
        loadConfig()
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If either value is missing, adUnit stays as it was.
        if (adView == null || mediatorExtraData == null) return

        adUnit = VungleAdWrapper(
            adView,
            getFeatures()?.params?.displayActivityClassNameList,
            mediatorExtraData,
            AdFormat.INTERSTITIAL,
            getParams().adViewHolder as VungleAdData,
            getEventBus()
        )
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // With no dynamicWV config there is no polling and no WebView is attached.
        vungleConfig?.dynamicWV?.run {
            DynamicPoller.create(
                PollerConfig(
                    initialDelayMS = initialDelayMS,
                    maxDurationMS = timeoutMS,
                    delayMultiplier = delayMultiplier,
                    coroutineScope = getAdNetworkParams().scope,
                    sharedPrefKeyForStats = "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                    description = "VungleInterstitialJsonAdNetwork"
                ),
                ActivityWebViewSupplier(activity)
            ) {
                verificationHelper.onWebViewAttached(it)
            }
        }
    }
}
