/*
 * Connects a Bigo Ads rewarded ad to the blocking pipeline. Companion builders assemble the
 * rewarded feature data, including a video mute controller and Bigo's ad activity names. Each
 * instance reads its rewarded JSON config in init and again on every onAdPrepare. processAd wraps
 * the ad with a Bigo data holder built from that config. When the ad activity is displayed, a
 * player-data event is posted and a reflective WebView extraction starts.
 */
package p.haeg.adnetwork

import android.app.Activity
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers

/**
 * Bigo Ads rewarded adapter.
 */
class BigoRewardedAdapter2(
    adNetworkParams: AdNetworkParams,
) : AbstractBlockingAd(
    adNetworkParams,
    buildAdapterData(adNetworkParams),
    false,
) {

    companion object Factory {
        /**
         * Player data is extracted on Dispatchers.Default and callbacks run on Dispatchers.Main.
         * The stats preference key reuses the name of the ReflectionId used for media extraction.
         */
        fun createPlayerParams(adNetworkParams: AdNetworkParams) =
            VideoMuteController(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    adDataType = AdDataType.VAST,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.BIGO_REWARDED_MEDIA,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    sharedPrefKeyForStats = ReflectionId.BIGO_REWARDED_MEDIA.name,
                    playerConfigOwner = PlayerConfigOwner.AD
                )
            )

        /**
         * This is evaluated inside the superclass constructor call, so it can use only its
         * parameter and no instance state.
         */
        fun buildAdapterData(adNetworkParams: AdNetworkParams) = RewardedAdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.BIGO_ADS,
                displayActivityClassNameList = activityClassNames(),
                presentationAdFormat = AdFormat.REWARDED,
                mediationSdk = adNetworkParams.mediatorExtraData.adSdk,
                adUnitId = adNetworkParams.mediatorExtraData.placementId,
                playerMuter = createPlayerParams(adNetworkParams),
            )
        )

        /**
         * These activity class names become the display activity list in the feature params.
         */
        fun activityClassNames(): List<String> = listOf(
            "sg.bigo.ads.api.AdActivity",
            "sg.bigo.ads.api.CompanionAdActivity",
        )
    }

    private var currentAdConfig: RewardedJsonConfig2? = null

    init {
        // The config is loaded before the ad reference is processed, because processAd builds no
        // wrapper while the config is null.
        loadConfig()
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun processAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // All three must be present: ad object, mediator data and a loaded config. Otherwise
        // adapter is left unchanged.
        if (adObject != null && mediatorExtraData != null) {
            currentAdConfig?.let {
                adapter = BigoAdWrapper(
                    ad = adObject,
                    classNameList = getActivityClassNameList(),
                    adFormat = AdFormat.REWARDED,
                    mediatorExtraData = mediatorExtraData,
                    extractor = BigoAdDataHolder(
                        AdFormat.REWARDED,
                        it,
                        BigoRefIdParams(ReflectionId.BIGO_REWARDED_DATA)
                    ),
                    eventBus = getEventBus()
                )
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // The player-data event is posted before the WebView extraction is started.
        getEventBus().post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
        reportAdDisplayed(activity)
    }

    // Registers the ad's WebView lookup; the index falls back to 13 when the config has none.
    fun reportAdDisplayed(from: Any?) {
        // A null activity starts no extraction.
        from ?: return
        getImpressionTracker().startExtraction(
            ReflectionCallConfig(
                coroutineScope = getParams().scope,
                reflectionId = ReflectionId.BIGO_REWARDED_WV,
                from = from,
                md = currentAdConfig?.wv?.md ?: 13,
                jsWrapperFlow = adBlockManager,
                adNetworkClass = BigoRewardedAdapter2::class.java,
                functionName = "onAdDisplayed",
            )
        )
    }

    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    /**
     * Creating the ad view is treated as the ad being shown.
     */
    override fun onAdViewCreated(adObject: Any?) {
        onAdShown(adObject)
    }

    /**
     * The hard cast throws on a null or wrongly typed stored object. After a successful call,
     * currentAdConfig is therefore never null.
     */
    private fun loadConfig() {
        currentAdConfig = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.BIGO_ADS, AdFormat.REWARDED) as RewardedJsonConfig2
    }

    override fun onAdPrepare() {
        super.onAdPrepare()
        // The config is re-read after the superclass prepare step, each time the ad is prepared.
        loadConfig()
    }
}
