package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * Interstitial verification for Vungle ads; the WebView is found by polling the ad activity.
 */
internal class VungleInterstitialNetwork(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        createNetworkParams(adNetworkParams),
        false
    ) {


    companion object {
        /**
         * Shared by all instances; the safe cast leaves it null when no matching config exists.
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
                .getSdkConfig(AdSdk.VUNGLE, AdFormat.INTERSTITIAL) as? InterstitialJsonAd)
            setConfig(config)
        }

        private fun createNetworkParams(adNetworkParams: AdNetworkParams): RewardedAdData {
            val params = FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                sdk = AdSdk.VUNGLE,
                typeNames = listOf(
                    "com.vungle.ads.internal.ui.VungleActivity"
                ),
                format = AdFormat.INTERSTITIAL,
                mediatorSdk = adNetworkParams.mediatorExtraData.getAdSdk(),
                placementId = adNetworkParams.mediatorExtraData.getPlacementId(),
                contextProvider = EmptyInitListener()
            )

            return RewardedAdData(params)
        }
    }


    init {
        bindAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(adNetworkObject: Any?): Any? {
        return null
    }

    override fun extractAdJson(data: Any): JSONObject? {
        val adObjectData = adSessionHandler?.adObject?.getData()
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
        // The shared config is reloaded after teardown so the next ad sees current settings.
        loadConfig()
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // With no view or mediator data, no session handler is created.
        if (adView == null || mediatorExtraData == null) return

        adSessionHandler = VungleAdWrapper(
            adView = adView,
            names = features?.params?.adNetworkNames,
            mediatorExtraData = mediatorExtraData,
            format = AdFormat.REWARDED,
            vungleAdData = metaDataProvider.metaDataExtractor as VungleAdData,
            eventBus = eventBus
        )
    }

    override fun attachAdView(view: Any?) {
        processAdView(view)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Polling runs only when the config provides poller details; otherwise no WebView is
        // reported from here.
        vungleConfig?.getDynamicPollerDetails()?.run {
            DynamicPoller.start(
                PollerConfig(
                    initialDelayMs = initialDelayMS,
                    timeoutMs = timeoutMS,
                    delayMultiplier = delayMultiplier,
                    scope = adNetworkParams.scope,
                    dmpPreference = "VungleInterstitialJsonAdNetwork_dmp_pref_key",
                    loggerName = "VungleInterstitialJsonAdNetwork"
                ),
                ActivityWebViewSupplier(activity)
            ) {
                listener.onWebViewAttached(it)
            }
        }
    }
}
