package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdNetwork(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(
        features = FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            scope = adNetworkParams.scope,
            networkName = AdSdk.PREBID,
            allowedActivityClasses = listOf("com.google.android.gms.ads.AdActivity"),
            adFormat = AdFormat.INTERSTITIAL,
            appWrapperType = adNetworkParams.mediatorExtraData.adSdk,
            placementId = adNetworkParams.mediatorExtraData.placementId,
            initProvider = EmptyInitListener()
        )
    ),
    false
), IPlayerConfigProvider {

    private val playerHelper = PrebidConfigProvider(adNetworkParams)

    override val configOwnerStore
        get() = playerHelper.configOwnerStore

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    init {

        // Registration must come before ad view data is passed to the tracker, which the next step
        // relies on.
        registerAd(
            adValue = adNetworkParams.adRef,
            network = adNetworkParams.mediatorExtraData,
            displayActivityClassNames = null,
            eventListener = FileUrlDataEnricher(),
        )

        adTracker.updateAdViewData(
            adNetworkParams.loadedAd?.adViewData
        )
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // The player config is refreshed once the ad is shown, so the next load reads fresh
        // settings.
        releasePlayer()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        configOwnerStore.getWebViewConfig()?.let {
            // Attaches the MRAID WebView for verification only when a WebView config exists.
            ReflectionHelper.withFieldOfTypeByRef(ReflectionId.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW, WebView::class.java, adNetworkView, it.md) {
                adVerifier.onWebViewAttached(it)
            }
        }
    }


    override fun updateBidding(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adData becomes null when there is no in-app bid; the cast assumes loadedAd is a Prebid
        // extractor.
        adData = adNetworkParams.inAppBidding?.let { bid ->
            val displayActivityClassNames = adFeatures?.features?.allowedActivityClasses
            AdLoadTask(
                bid,
                displayActivityClassNames,
                (adNetworkParams.loadedAd as PrebidMetaDataExtractor),
                mediatorExtraData,
                null,
                eventBus
            )
        }
    }

    override fun releasePlayer() {
        playerHelper.refresh()
    }

}
