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
    adNetworkParams = adNetworkParams,
    adData = buildAdapterData(adNetworkParams),
    autoClickConfirmationEnabled = false,
) {

    companion object Factory {
        /**
         * Player data is built off the main thread and callbacks return on Main.
         */
        fun createPlayerParams(adNetworkParams: AdNetworkParams) =
            VideoMuteController(
                PlayerParams(
                    adSdk = AdSdk.BIGO_ADS,
                    adFormat = AdFormat.REWARDED,
                    adMarkupType = AdDataType.VAST,
                    scope = adNetworkParams.scope,
                    refId = ReflectionId.BIGO_REWARDED_MEDIA,
                    playerDataDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    tag = ReflectionId.BIGO_REWARDED_MEDIA.name,
                    config = PlayerConfigOwner.AD
                )
            )

        fun buildAdapterData(adNetworkParams: AdNetworkParams) = AdData(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.BIGO_ADS,
                initClassNames = activityClassNames(),
                adFormat = AdFormat.REWARDED,
                mediatorSdk = adNetworkParams.mediatorExtraData.adSdk,
                mediatorVersion = adNetworkParams.mediatorExtraData.placementId,
                initListener = createPlayerParams(adNetworkParams),
            )
        )

        /**
         * These Bigo activities are the ones initialization watches for the rewarded ad.
         */
        fun activityClassNames(): List<String> = listOf(
            "sg.bigo.ads.api.AdActivity",
            "sg.bigo.ads.api.CompanionAdActivity",
        )
    }

    private var currentAdConfig: BigoRewardedConfig? = null

    init {
        loadConfig()
        setVastDataBackup(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun handleAdObject(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Both values are required, and with no loaded config no wrapper is built at all.
        if (adObject != null && mediatorExtraData != null) {
            currentAdConfig?.let {
                adapter = BigoAdWrapper(
                    ad = adObject,
                    classNames = adData?.params?.adNetworkClassNames,
                    adFormat = AdFormat.REWARDED,
                    mediatorExtraData = mediatorExtraData,
                    adDataHolder = BigoAdDataHolder(
                        AdFormat.REWARDED,
                        it,
                        DataRefId(ReflectionId.BIGO_REWARDED_DATA)
                    ),
                    eventBus = eventBus
                )
            }
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // Player data is announced before WebView registration so listeners see the activity
        // first.
        eventBus.post(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, activity)
        reportAdDisplayed(activity)
    }

    // Registers the ad's WebView lookup; the index falls back to 13 when the config has none.
    fun reportAdDisplayed(from: Any?) {
        // A null activity registers nothing.
        from ?: return
        webViewTracker.register(
            EventRequest(
                scope = adNetworkParams.scope,
                refId = ReflectionId.BIGO_REWARDED_WV,
                classLoader = from,
                index = currentAdConfig?.wv?.md ?: 13,
                listener = listener,
                hooksClass = BigoRewardedAdapter2::class.java,
                methodName = "onAdDisplayed",
            )
        )
    }

    /**
     * Verification does not hold the ad back while checks run.
     */
    override fun getVerificationStatus() = VerificationStatus.DO_NOT_WAIT

    override fun createAdView(adObject: Any?) {
        // Creating the view counts as the ad being shown.
        onAdShown(adObject)
    }

    private fun loadConfig() {
        // The hard cast throws ClassCastException if the stored object is not a
        // BigoRewardedConfig.
        currentAdConfig = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.BIGO_ADS, AdFormat.REWARDED) as BigoRewardedConfig
    }

    override fun refresh() {
        super.refresh()
        // Reloaded after the base refresh so the refreshed ad uses the current config.
        loadConfig()
    }
}
