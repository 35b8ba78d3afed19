package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reuses RewardedAdData for an interstitial; the format inside the config still marks it
 * INTERSTITIAL.
 */
internal class YandexInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
) : MediatedAdNetwork(
    adNetworkParams = adNetworkParams,
    adData = Factory.create(adNetworkParams),
    requireExtraOverlay = false
) {

    private var interstitialConfig: InterstitialAdditionalDataConfig? = null

    companion object Factory {

        fun create(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    activityClassNames = listOf("com.yandex.mobile.ads.common.AdActivity"),
                    format = AdFormat.INTERSTITIAL,
                    mediationSdk = adNetworkParams.mediatorExtraData.adSdk,
                    yandexAdUnitId = adNetworkParams.mediatorExtraData.placementId,
                    playerMuter = EmptyInitListener()
                )
            )
        }

    }

    /**
     * The config must load before initAdObject, because handleAdObject builds the extractor from
     * interstitialConfig.
     */
    init {
        loadInterstitialConfig()
        initAdObject(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without an ad view or mediator data adUnit stays unset and later calls here return null.
        if (adView == null || mediatorExtraData == null) return

        adUnit = YandexAdapter(
            yandexAd = adView,
            activityClassNames = getAdData()?.params?.displayActivityClassNameList,
            format = AdFormat.INTERSTITIAL,
            mediatorExtraData = mediatorExtraData,
            extractor = YandexInterstitialExtractor(interstitialConfig),
            eventBus = getEventBus()
        )
    }

    override fun extractAdJson(data: Any): JSONObject? {
        return adUnit?.getAdViewHolder()?.getData() as? JSONObject
    }

    override fun onAdViewReady(view: Any?) {
        processAdView(view)
    }

    override fun extractAdObject(view: Any?): Any? {
        return null
    }


    override fun createAdData(view: Any?, adContent: String?): Any? {
        // The view must be attached to the holder before its data is read, or getData returns data
        // for no view.
        adUnit?.getAdViewHolder()?.setAdView(WeakReference(view))
        return adUnit?.getAdViewHolder()?.getData()
    }

    internal fun loadInterstitialConfig() {
        interstitialConfig =
            AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as? InterstitialAdditionalDataConfig
    }

    /**
     * Refreshes only the cached config; an adUnit already built keeps the extractor made with the
     * old one.
     */
    override fun onConfigUpdated() {
        super.onConfigUpdated()
        loadInterstitialConfig()
    }
}
