/*
 * Prebid banner adapter built on BaseAdAdapter2. Its feature params list no activity class names,
 * and it starts loading from its own init block. Player-config and config-store lookups are
 * delegated to a PrebidConfigProvider, which is refreshed after every display so the next ad reads
 * fresh config. After a load, when the store has WebView config, the ad's WebView is found by
 * reflection and attached to the verifier.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdNetwork(adNetworkParams: AdNetworkParams, private val reflectionIds: PrebidMediationRefIdParams) :
    BaseAdAdapter2(
        adNetworkParams,
        RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                EmptyInitListener()
            )
        ),
        false
    ), PlayerConfigProvider {

    /**
     * Declared above the init block, so it is already set if the load path started there calls
     * getConfigOwnerStore or getPlayerConfig.
     */
    private val configSource = PrebidConfigProvider(adNetworkParams)

    init {
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? = configSource.getPlayerConfig(adDataType, playerConfigOwner)

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Refreshes after the base display handling, so config is reloaded for the next ad rather
        // than mid-display.
        resetConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // Without WebView config nothing is extracted and the verifier never gets a WebView.
        getConfigOwnerStore().getWebViewConfig()?.let { details ->
            val adSessionController = adVerifier
            // Look up the ad's WebView by reflection and hand it to the verifier
            ReflectionHelper.extract(
                reflectionIds.webView,
                WebView::class.java,
                adNetworkView,
                details.md,
            ) {
                adSessionController.onWebViewAttached(it as WebView)
            }
        }
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // adData is null when the params carry no in-app bidding data.
        adData = getParams().inAppBidding?.let {
            AdLoadTask(
                it,
                null,
                PrebidExtraIdResolver(getParams()),
                mediatorExtraData,
                null,
                getEventBus()
            )
        }
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        return configSource.getConfigOwnerStore()
    }

    fun resetConfig() {
        configSource.refresh()
    }
}
