/*
 * Adapts an AdMob rewarded interstitial for monitoring. The constructor wires the event bus,
 * scope, AdMob display activity name and an audio-track player muter into the base adapter. It
 * then loads the AdMob adapter config and starts loading with the HTML metadata type. loadAd
 * builds the metadata holder, and onAdLoaded pulls the ad's WebView out by reflection for the
 * verifier. onAdActivityDisplayed starts an ExoPlayer poller on the shown activity, and destroy
 * stops that poller before the base cleanup runs.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class RewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter2(
        adNetworkParams,
        RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.ADMOB,
                displayActivityClassNameList = listOf(
                    "com.google.android.gms.ads.AdActivity"
                ),
                presentationAdFormat = AdFormat.REWARDED_INTERSTITIAL,
                mediationSdk = adNetworkParams.mediatorExtraData.adSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = AdRequestWrapper(
                    PlayerParams(
                        adSdk = AdSdk.ADMOB,
                        adFormat = AdFormat.REWARDED_INTERSTITIAL,
                        coroutineScope = adNetworkParams.scope,
                        reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                        sharedPrefKeyForStats = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                    )
                ),
            )
        ),
        false
    ) {

    /**
     * Set by loadConfig in init and again on display, and onAdLoaded dereferences it with !!.
     */
    private var config: AdMobRewardedInterstitialAdapter? = null

    /**
     * Exists only from onAdActivityDisplayed until destroy.
     */
    private var tracker: ExoPlayerDataPoller? = null

    init {
        // Runs first, so config is set before any later ad callback reads it.
        loadConfig()
        loadAdWithPlacement(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            NativeAdType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    private fun loadConfig() {
        // The plain as cast throws on a null or differently typed result instead of leaving config
        // null.
        config = AdapterManager.getDefaultInstance().getAdObject(
            AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL
        ) as AdMobRewardedInterstitialAdapter
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Metadata is resolved against the mediating SDK taken from the params, with the rewarded
        // interstitial format and reflection id.
        val rendererObject = ScarAdObjectProvider(
            getParams().mediatorExtraData.adSdk,
            AdFormat.REWARDED_INTERSTITIAL,
            ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AD_OBJECT,
            null
        )
        // When mediatorExtraData is null, adData is not replaced and keeps its previous value.
        mediatorExtraData?.let {
            adData = AdMobAdapter(
                adView = adView,
                classNames = getFeatures()?.params?.displayActivityClassNameList,
                eventBus = getEventBus(),
                adFormat = adFormat,
                mediatorExtraData = it,
                metaDataExtractor = rendererObject
            )
        }

    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        // Any exception, including one from the base call, is logged and not rethrown.
        try {
            super.onAdActivityDisplayed(activity)
            // Without a config no tracker is created. Otherwise the poller is built from the
            // config's ExoPlayer and adpc pollers and then receives the activity.
            config?.let {
                tracker = ExoPlayerDataPoller(
                    it.exoplayerDynamicPoller,
                    it.adpcDynamicPoller,
                    getParams().scope,
                    getParams().eventBus
                ).also { tracker ->
                    tracker.onActivityAvailable(activity)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    override fun onAdDisplayed() {
        // The config is fetched again at display time, before foreground activity observation
        // starts.
        loadConfig()
        adData.observeForegroundActivity()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Reflection pulls the WebView from the loaded view using the WebView settings for the
        // mediating SDK and the rewarded format. The verifier gets the result only when it really
        // is a WebView. The !! throws if config is null.
        ReflectionHelper.extract(
            ReflectionId.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adNetworkView,
            config!!.getWvConfig().getActualMd(adData.getMediatorSdk(), AdFormat.REWARDED)
        ) { wv ->
            (wv as? WebView)?.let { adVerifier.onWebViewAttached(it) }
        }
    }

    override fun destroy() {
        // Polling stops before the reference is dropped and before base teardown.
        tracker?.stopPolling()
        tracker = null
        super.destroy()
    }
}
