/*
 * Adapts Prebid interstitial VAST ads to the blocking-ad base, with features set for the
 * interstitial format and the listed ad activity. Player configs and the config owner store both
 * come from one PrebidConfigProvider, which is refreshed on detach. On load, the base gets the
 * bidding object. When a web view config exists, a WebView is pulled out of the loaded view and
 * handed to the block manager. processAd builds a load task only when the params carry in-app
 * bidding.
 */
package p.haeg.adnetwork

import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.adnetworks.inappbidding.InAppBidding

internal class PrebidInterstitialVastAdapter(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(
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
    ),
    PlayerConfigProvider {

    /**
     * One provider backs getPlayerConfig and getConfigOwnerStore, so refreshing it affects both.
     */
    private val playerConfigs = PrebidConfigProvider(adNetworkParams)

    /**
     * Runs the block check as soon as the adapter is built, before any load callback; the base
     * class hands the extractor's bid data to its session controller.
     */
    init {
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return playerConfigs.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun onDetach() {
        super.onDetach()
        // Runs after the base detach, so the base still sees the configs while detaching.
        clearPlayerConfigs()
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Returned unconditionally, whatever the ad state.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // The base receives the bidding object taken from the params, not the view passed in; that
        // view is used only for extraction below.
        super.onAdLoaded(InAppBiddingHelper.getBiddingObject(getParams()))
        val config: RefGenericConfigAdNetworksDetails? = getConfigOwnerStore().getWebViewConfig()

        // Without a web view config, no extraction is attempted.
        if (config != null) {
            // The lambda captures this local, so the callback uses the manager held at load time.
            val refsReference = adBlockManager

            // The config's vastMD drives the lookup; the found object is cast to a nullable
            // WebView before it reaches the manager.
            ReflectionHelper.extract(
                ReflectionId.PREBID_GAM_INTERSTITIAL_VAST_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                config.vastMD
            ) { view ->
                refsReference.onWebViewAttached(view as WebView?)
            }
        }
    }

    /**
     * Each call replaces the adapter. The load task takes the params' adViewHolder, not the adView
     * argument.
     */
    override fun processAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // No adapter is created when the params carry no in-app bidding. The loaded ad must be a
        // AdNetworkAdapter, or the cast throws.
        adapter = getParams().inAppBidding?.let { inAppBidding: InAppBidding ->
            AdLoadTask(
                inAppBidding,
                getFeatures()?.params?.displayActivityClassNameList,
                getParams().adViewHolder as AdNetworkAdapter,
                mediatorExtraData,
                NativeAdType.INTERSTITIAL_VAST,
                getEventBus()
            )
        }
    }

    override fun onAdShown(adView: Any?) {
        // A shown ad is reported through the same path as a displayed one.
        onAdDisplayed(adView)
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 = playerConfigs.getConfigOwnerStore()

    fun clearPlayerConfigs() {
        playerConfigs.refresh()
    }
}
