/*
 * Connects a Bigo Ads interstitial to the shared adapter base. Construction builds feature and
 * player parameters for Bigo's two activity classes, loads the Bigo interstitial config and starts
 * loading with the placement. After the ad loads, its WebView is found by reflection and passed to
 * the ad verifier. On activity display and on show, an impression-tracker extraction is started
 * for the same WebView id. The config is re-read after each display.
 */
package p.haeg.adnetwork

import B5.N_2
import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BigoInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(
    adNetworkParams,
    BigoInterstitialAdapter.createAdData(adNetworkParams),
    false
) {
    /**
     * Holds null until loadBigoConfig runs. While it is null, loadAd builds no wrapper, and search
     * depths fall back to 0 on load and 7 in dispatchCallback.
     */
    private var config: InterstitialSecondaryConfig? = null

    init {
        loadBigoConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // If the view holder is not an AdMetaDataExtractor, or config is still null, adData keeps
        // its previous value.
        if (adView != null && mediatorExtraData != null) {
            val ad = getParams().adViewHolder as? AdMetaDataExtractor<Any>
            ad?.let { metaDataExtractor ->
                config?.let {
                    adData = BigoAdWrapper(
                        adView,
                        getFeatures()?.params?.displayActivityClassNameList,
                        AdFormat.INTERSTITIAL,
                        mediatorExtraData,
                        metaDataExtractor,
                        getEventBus()
                    )
                }
            }
        }
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The depth comes from config.wv.md, or 0 without config. The found object reaches the
        // verifier only through the callback, cast to WebView or null.
        ReflectionHelper.extract(
            ReflectionId.BIGO_INTERSTITIAL_WV,
            WebView::class.java,
            adNetworkView,
            config?.wv?.md ?: 0
        ) {
            adVerifier.onWebViewAttached(it as? WebView)
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Player-data-ready is posted with the activity before the impression extraction starts.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
        dispatchCallback(activity, "onAdActivityDisplayed")
    }

    override fun onAdShown(view: Any?) {
        super.onAdShown(view)
        dispatchCallback(view, "onAdDisplayed")
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        loadBigoConfig()
    }

    private fun dispatchCallback(view: Any?, funcName: String) {
        // A null view or activity skips tracking entirely.
        if (view == null) return
        // funcName names the event that triggered the extraction, so display and show runs are
        // told apart.
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                getParams().scope,
                ReflectionId.BIGO_INTERSTITIAL_WV,
                view,
                config?.wv?.md
                    ?: 7,
                adVerifier,
                BigoInterstitialAdapter::class.java,
                funcName,
            ) { _: WebView? -> }
        )
    }

    private fun loadBigoConfig() {
        // Replaces config on every call with the shared Bigo interstitial entry.
        config = AdapterManager.getDefaultInstance()
            .getAdObject(
                AdSdk.BIGO_ADS,
                AdFormat.INTERSTITIAL
            ) as InterstitialSecondaryConfig
    }

    companion object {
        /**
         * These activity names are passed into FeaturesParams by createAdData.
         */
        fun getActivityClassNames(): List<String> {
            return listOf(
                "sg.bigo.ads.api.AdActivity", "sg.bigo.ads.api.CompanionAdActivity"
            )
        }

        /**
         * Wraps player parameters that tag the media as MRAID data owned by the ad, keyed by
         * BIGO_INTERSTITIAL_MEDIA.
         */
        private fun createPlayerParams(adNetworkParams: AdNetworkParams): VideoMuteController {
            return VideoMuteController(
                PlayerParams(
                    AdSdk.BIGO_ADS,
                    AdFormat.INTERSTITIAL,
                    AdDataType.MRAID,
                    adNetworkParams.scope,
                    ReflectionId.BIGO_INTERSTITIAL_MEDIA,
                    N_2.a(),
                    N_2.c(),
                    ReflectionId.BIGO_INTERSTITIAL_MEDIA.name,
                    PlayerConfigOwner.AD
                )

            )
        }

        /**
         * Runs inside the superclass constructor call, so it can use only adNetworkParams and no
         * instance state.
         */
        private fun createAdData(adNetworkParams: AdNetworkParams): RewardedAdData {
            val vb = FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.BIGO_ADS,
                getActivityClassNames(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                createPlayerParams(adNetworkParams)
            )
            return RewardedAdData(vb)
        }
    }
}
