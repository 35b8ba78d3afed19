/*
 * Tracks a Prebid banner ad that runs under a mediator. The constructor builds RewardedAdData with
 * the mediator's SDK and placement, then init passes the ad reference and mediator data to
 * handleAdObjectWithEnricher. handleAdObject builds an AdLoadTask from the in-app bidding data.
 * Player and config lookups go to a PrebidConfigProvider that each instance creates for itself.
 * createAdData finds the ad's WebView, either in the view tree or by reflection on the bidding
 * object, and hands it to the verification helper. destroy refreshes the provider after the base
 * teardown.
 */
package p.haeg.adnetwork

import android.view.ViewGroup
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class PrebidBannerNetwork(adNetworkParams: AdNetworkParams) :
    MediatedAdNetwork(
        adNetworkParams,
        RewardedAdData(
            createFeatureParams(adNetworkParams)
        ),
        false
    ), PlayerConfigProvider {

    /**
     * Declared above the init block, so it is already assigned when init runs, because Kotlin runs
     * property initializers and init blocks in source order.
     */
    private val adapter: PrebidConfigProvider = PrebidConfigProvider(adNetworkParams)

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return adapter.getPlayerConfig(adDataType, playerConfigOwner)
    }

    init {
        handleAdObjectWithEnricher(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(adNetworkObject: Any?): Any? {
        return null
    }

    override fun extractAdJson(data: Any): JSONObject? {
        // Relies on handleAdObject having set adUnit; if inAppBidding was null this throws.
        val adObjectData = adUnit!!.extractor?.getData()
        if (adObjectData is JSONObject) {
            return adObjectData
        } else {
            return null
        }
    }

    /**
     * A session is only created when in-app bidding data is present; otherwise adUnit is
     * cleared to null.
     */
    override fun handleAdObject(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        val inAppBidding = getAdNetworkParams().inAppBidding
        this.adUnit = if (inAppBidding != null) {
            // adViewHolder must be an AdNetworkAdapter here, because the cast is unchecked and any
            // other type throws ClassCastException.
            AdLoadTask(
                inAppBidding,
                null,
                getAdNetworkParams().adViewHolder as AdNetworkAdapter,
                mediatorExtraData,
                NativeAdType.NATIVE_BANNER_AD,
                getEventBus()
            )
        } else {
            null
        }
    }

    override fun createAdData(adObject: Any?, mediatorExtraData: String?): Any? {
        // A non-ViewGroup adObject is passed as null through the safe cast.
        val webView = WebUtils.findWebView(adObject as? ViewGroup)
        if (webView == null) {
            // No WebView in the view hierarchy: look it up through the bidding object instead
            val details = getConfigOwnerStore().getWebViewConfig()
            // Without a WebView config there is no reflection path, so no WebView is attached for
            // this ad.
            if (details != null) {
                ReflectionHelper.extract(
                    ReflectionId.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    WebView::class.java,
                    InAppBiddingHelper.getBiddingObject(getAdNetworkParams()),
                    details.jsonMD
                ) {
                    // The callback receives an untyped value, and anything that is not a WebView
                    // reaches the helper as null.
                    verificationHelper.onWebViewAttached(it as? WebView)
                }
            }
        } else {
            verificationHelper.onWebViewAttached(webView)
        }
        // The ad object is returned unchanged, because the WebView search only feeds verification.
        return adObject
    }

    fun releaseConfig() {
        adapter.refresh()
    }

    override fun destroy() {
        super.destroy()
        // The base teardown runs first, and the provider is refreshed after it.
        releaseConfig()
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        return adapter.getConfigOwnerStore()
    }

    companion object {
        private fun createFeatureParams(adParams: AdNetworkParams): FeaturesParams {

            // The arguments are positional, so their order must match the FeaturesParams
            // constructor. The SDK is fixed to PREBID and the format to BANNER, the
            // display-activity list is empty, and the init listener does nothing.
            return FeaturesParams(
                adParams.eventBus,
                adParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.BANNER,
                adParams.mediatorExtraData.getAdSdk(),
                adParams.mediatorExtraData.getPlacementId(),
                EmptyInitListener()
            )
        }
    }
}
