package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BigoBannerAdapter2 constructor(
    adNetworkParams: AdNetworkParams
) : MediatedAdNetwork(
    adNetworkParams = adNetworkParams,
    adRequest = createAdRequest(adNetworkParams),
    enableVideoContainerEarlyVerification = false
) {

    private var bigoConfig: BigoBannerConfig? = null

    /**
     * Does nothing until the config is loaded, since the data holder needs the banner config.
     */
    override fun createBannerView(adNetworkView: Any?, mediatorExtraData: MediatorExtraData?) {
        adNetworkView ?: return
        mediatorExtraData ?: return
        val config = bigoConfig ?: return

        adData = BigoAdWrapper(
            adObject = adNetworkView,
            adListener = null,
            adFormat = AdFormat.BANNER,
            mediatorExtraData = mediatorExtraData,
            holder = BigoAdDataHolder(
                adFormat = AdFormat.BANNER,
                bannerConfig = config,
                dataRef = DataRefId(ReflectionId.BIGO_BANNER_DATA)
            ),
            adNetwork = getAdNetwork()
        )
    }

    /**
     * Reloads the config on display, so a config registered after construction is used from then
     * on.
     */
    override fun onAdDisplayed() {
        super.onAdDisplayed()
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Hands the WebView to the verifier only if the configured reflection path resolves it.
        ReflectionHelper.reflectWithCallback(ReflectionId.BIGO_BANNER_WV, WebView::class.java, adNetworkView, bigoConfig?.wv?.md) {
            adVerifier.setWebView(it)
        }
    }

    private fun loadConfig() {
        val networkObject = AdapterManager.getDefaultInstance().getAdObject(AdSdk.BIGO_ADS, AdFormat.BANNER)
        // An unchecked cast: a null or differently typed object for this key throws here.
        bigoConfig = networkObject as BigoBannerConfig
    }

    /**
     * The config is loaded before initAdView so createBannerView finds it set.
     */
    init {
        loadConfig()
        initAdView(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    companion object Factory {
        /**
         * Built before the instance exists, so it may only use the params passed in.
         */
        private fun createAdRequest(adNetworkParams: AdNetworkParams): RewardedAdData {
            return adNetworkParams.run {
                RewardedAdData(
                    FeaturesParams(
                        eventBus= eventBus,
                        coroutineScope = scope,
                        sdk = AdSdk.BIGO_ADS,
                        permissionsSet = emptyList(),
                        adFormat = AdFormat.BANNER,
                        adSdk = mediatorExtraData.adSdk,
                        adId = mediatorExtraData.placementId,
                        adUnitId = EmptyInitListener()
                    )
                )
            }
        }
    }
}
