/*
 * Runs a Prebid interstitial inside a mediator, with feature params that watch the Google
 * AdActivity, and delegates player config to PrebidConfigProvider. Construction starts
 * loadAdWithPlacement. loadAd wraps the in-app bid in an AdLoadTask. onAdLoaded finds the MRAID
 * WebView in the loaded view and hands it to the verifier. Showing the ad refreshes the player
 * helper.
 */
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
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            listOf("com.google.android.gms.ads.AdActivity"),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyInitListener()
        )
    ),
    false
), PlayerConfigProvider {

    /**
     * This is declared above the init block, so it is already set when loadAdWithPlacement runs
     * from there.
     */
    private val playerHelper = PrebidConfigProvider(adNetworkParams)

    override fun getConfigOwnerStore() = playerHelper.getConfigOwnerStore()

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    init {

        // The base class hands the extractor's bid data (AdNetworkParams.adViewHolder) to its
        // controllers.
        loadAdWithPlacement(
            adNetworkParams.adRef,
            adNetworkParams.mediatorExtraData,
            null,
            FileUrlDataEnricher(),
        )
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        releasePlayer()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The view is searched only when a WebView config exists. The callback receives null if
        // the found object is not a WebView.
        getConfigOwnerStore().getWebViewConfig()?.let {
            ReflectionHelper.extract(ReflectionId.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW, WebView::class.java, adNetworkView, it.md) {
                adVerifier.onWebViewAttached(it as? WebView)
            }
        }
    }


    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without an in-app bid, adData becomes null.
        adData = getAdNetworkParams().inAppBidding?.let { bid ->
            val displayActivityClassNames = getFeatures()?.params?.displayActivityClassNameList
            AdLoadTask(
                bid,
                displayActivityClassNames,
                (getAdNetworkParams().adViewHolder as AdNetworkAdapter),
                mediatorExtraData,
                null,
                getEventBus()
            )
        }
    }

    fun releasePlayer() {
        playerHelper.refresh()
    }

}
