/*
 * Runs a Prebid banner through the shared adapter base, set up with Prebid as SDK, banner format,
 * no features, and the mediator's SDK and placement. Config and player config lookups go to
 * PrebidConfigProvider, which is refreshed after every display. On load, when a WebView config
 * exists, the MRAID WebView is pulled from the loaded view by reflection and passed to the
 * verifier. Loading starts in init.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter(adNetworkParams: AdNetworkParams) :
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
                EmptyInitListener(),
            )
        ),
        false
    ), PlayerConfigProvider {

    /**
     * Declared above the init block, so it is already set when init starts loading; Kotlin runs
     * property initializers and init blocks in source order.
     */
    val delegate = PrebidConfigProvider(adNetworkParams)

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // The base display handling runs before the config refresh.
        reloadAd()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        getConfigOwnerStore().getWebViewConfig()?.let {
            // The WebView config's md drives the reflection lookup; a found value that is not a
            // WebView reaches the verifier as null.
            ReflectionHelper.extract(ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW, WebView::class.java, adNetworkView, it.md) { webView ->
                adVerifier.onWebViewAttached(webView as? WebView)
            }
        }
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // With no inAppBidding adData becomes null; the params' extractor must be an
        // AdNetworkAdapter or this cast throws.
        adData = getParams().inAppBidding?.let { AdLoadTask(it, null, getParams().adViewHolder as AdNetworkAdapter, mediatorExtraData, null, getEventBus()) }
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        return delegate.getConfigOwnerStore()
    }

    override fun getPlayerConfig(adDataType: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase? {
        return delegate.getPlayerConfig(adDataType,playerConfigOwner)
    }

    fun reloadAd() {
        delegate.refresh()
    }

    /**
     * Loads as soon as the adapter is built; the base class hands the extractor's bid data to its
     * controllers.
     */
    init {
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

}
