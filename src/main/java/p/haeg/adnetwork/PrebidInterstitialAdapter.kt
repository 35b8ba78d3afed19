/*
 * Tracks Prebid interstitial ads for the mediator and placement named in params. The base class is
 * given feature params tagged PREBID and INTERSTITIAL. Loading starts during construction. After
 * load, a WebView pulled from the ad view is handed to the verifier. On show, the ad object is
 * recorded, a displayed event is posted, and an AdInterstitialDialog is looked up to post a dialog
 * event. Config lookups go to PrebidConfigProvider, and destroy disposes the playback helper.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

internal class PrebidInterstitialAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams,
) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            listOf(),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.getAdSdk(),
            adNetworkParams.mediatorExtraData.getPlacementId(),
            EmptyInitListener()
        )
    ),
    false
), PlayerConfigProvider {

    /**
     * Both helpers are declared above the init block, so they are assigned before
     * loadAdWithPlacement runs.
     */
    private val adNetworkHelper = PrebidConfigProvider(adNetworkParams)

    private val playbackHelper = PlaybackHelper(adNetworkParams)

    init {
        // The load starts as soon as the adapter is constructed, using the ad reference and
        // mediator data from params and a FileUrlDataEnricher.
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    override fun getConfigOwnerStore(): AdNetworkConfig2 {
        return adNetworkHelper.getConfigOwnerStore()
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return adNetworkHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    /**
     * The base handling runs first, and then the config provider is refreshed on every display.
     */
    override fun onAdDisplayed() {
        super.onAdDisplayed()
        releaseBanner()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // The WebView is looked up only when a WebView config exists. The extraction result, which
        // may be null, is passed straight to adVerifier.onWebViewAttached.
        getConfigOwnerStore().getWebViewConfig()?.let {
            ReflectionHelper.extract(
                reflectionIdParams.webView,
                WebView::class.java,
                adNetworkView,
                it.md).let(adVerifier::onWebViewAttached)
        }
    }

    override fun loadAd(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?
    ) {
        // When inAppBidding is null, adData becomes null and any earlier task is replaced. The
        // cast throws if adViewHolder is not an AdNetworkAdapter.
        adData = getParams().inAppBidding?.let {
            AdLoadTask(
                it,
                getFeatures()?.params?.displayActivityClassNameList,
                getParams().adViewHolder as AdNetworkAdapter,
                mediatorExtraData,
                null,
                getEventBus()
            )
        }
    }

    override fun onAdShown(view: Any?) {
        // The ad object is copied before the displayed event is posted, so listeners already see
        // it.
        getParams().adObject = getParams().mediatorExtraData.adObject
        getEventBus().post(AdLifecycleEvent.ON_AD_DISPLAYED, view)
        // When the Prebid dialog class is absent, only the dialog lookup is skipped, and
        // ON_AD_DISPLAYED has already been sent.
        if (ClassAvailability.isAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            getConfigOwnerStore().getAdDialogConfig()?.let { config ->
                ReflectionHelper.extract(
                    reflectionIdParams.androidDialog,
                    AdInterstitialDialog::class.java,
                    view,
                    config.md
                ).let { dialog ->
                    notifyDialogDisplayed(config, dialog)
                }
            }
        }
    }

    private fun notifyDialogDisplayed(
        config: RefGenericConfigAdNetworksDetails,
        adView: AdInterstitialDialog?
    ) {
        // When no dialog could be extracted, no dialog event is posted.
        if (adView == null) return
        getEventBus().post(AdLifecycleEvent.ON_AD_DIALOG_DISPLAYED, adView)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
    }

    fun releaseInterstitial() {
        playbackHelper.dispose()
    }

    fun releaseBanner() {
        adNetworkHelper.refresh()
    }

    /**
     * The base teardown runs first, and the playback helper is disposed afterwards.
     */
    override fun destroy() {
        super.destroy()
        releaseInterstitial()
    }
}
