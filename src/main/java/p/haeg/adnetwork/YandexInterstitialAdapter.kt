/*
 * Connects an AdSdk.YANDEX interstitial to the mediated-ad flow. Factory.create builds the feature
 * data handed to the superclass constructor, before this class's own fields exist. The class then
 * loads its interstitial config and wraps the ad object in a YandexAdapter whose extractor holds
 * that config. Ad JSON and ad data are later read back from that extractor.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class YandexInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
) : MediatedAdNetwork(
    adNetworkParams,
    Factory.create(adNetworkParams),
    false
) {

    private var interstitialConfig: InterstitialAdditionalDataConfig? = null

    companion object Factory {

        /**
         * Lives in the companion so it can run as a superclass constructor argument; it reads only
         * adNetworkParams.
         */
        fun create(adNetworkParams: AdNetworkParams): RewardedAdData {
            return RewardedAdData(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.YANDEX,
                    listOf("com.yandex.mobile.ads.common.AdActivity"),
                    AdFormat.INTERSTITIAL,
                    adNetworkParams.mediatorExtraData.adSdk,
                    adNetworkParams.mediatorExtraData.placementId,
                    EmptyInitListener()
                )
            )
        }

    }

    init {
        // Comes first because handleAdObject passes interstitialConfig into the extractor it
        // builds; in the reverse order that extractor would get null.
        loadInterstitialConfig()
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // With either argument null, adUnit keeps its previous value.
        if (adView == null || mediatorExtraData == null) return

        adUnit = YandexAdapter(
            adView,
            getActivityClassNameList(),
            AdFormat.INTERSTITIAL,
            mediatorExtraData,
            YandexInterstitialExtractor(interstitialConfig),
            getEventBus()
        )
    }

    override fun extractAdJson(data: Any): JSONObject? {
        return adUnit?.extractor?.getData() as? JSONObject
    }

    override fun onAdShown(view: Any?) {
        onAdDisplayed(view)
    }

    override fun extractAdObject(view: Any?): Any? {
        return null
    }


    /**
     * adContent is ignored; the view reaches the extractor through a weak reference, and only when
     * the extractor is an AdViewHolder.
     */
    override fun createAdData(view: Any?, adContent: String?): Any? {
        (adUnit?.extractor as? AdViewHolder<Any?>)?.setAdView(WeakReference(view))
        return adUnit?.extractor?.getData()
    }

    internal fun loadInterstitialConfig() {
        // as? yields null when the store has no object for this sdk and format, or holds one of
        // another type.
        interstitialConfig =
            AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as? InterstitialAdditionalDataConfig
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        // Reloading after super.onAdPrepare only affects extractors built later; the current
        // adUnit keeps the config object it was given.
        loadInterstitialConfig()
    }
}
