/*
 * Prebid interstitial adapter built on BaseAdAdapter2, set up with RewardedAdData feature params
 * for the interstitial format and an EmptyInitListener. Construction loads the Prebid interstitial
 * config and then starts loading with the mediator's placement; loadAd wraps the view in a
 * PrebidInAppBidding task. On load, the config's web view entry locates the MRAID WebView and
 * passes it to adVerifier. On show, the adapter tracks consumption and posts a displayed event,
 * and if the Prebid dialog class is present it finds the dialog and posts a dialog event. destroy
 * also disposes the PlaybackHelper.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.webkit.WebView
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialAdapter4(adNetworkParams: AdNetworkParams) : BaseAdAdapter2(
    adNetworkParams,
    RewardedAdData(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            emptyList(),
            AdFormat.INTERSTITIAL,
            adNetworkParams.mediatorExtraData.adSdk,
            adNetworkParams.mediatorExtraData.placementId,
            EmptyInitListener()
        )
    ),
    false
) {
    /**
     * Set on init and after each display; the cast in loadConfig throws if the stored object is
     * null or of another type, so after a successful load this is never null.
     */
    private var interstitialConfig: InterstitialAdConfig2? = null

    private val adNetworkHelper: PlaybackHelper = PlaybackHelper(adNetworkParams)

    init {
        // The config is loaded first, so interstitialConfig is already set when onAdLoaded or
        // onAdShown read it.
        loadConfig()
        loadAdWithPlacement(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null, FileUrlDataEnricher())
    }

    override fun loadAd(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The cast to AdNetworkAdapter throws if adViewHolder is of another type.
        adData = AdLoadTask(
            PrebidInAppBidding(adView),
            getFeatures()?.params?.displayActivityClassNameList,
            getAdNetworkParams().adViewHolder as AdNetworkAdapter,
            mediatorExtraData,
            null,
            getEventBus()
        )
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        // Reloaded after display so the next load reads the current config.
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)

        // Without a web view entry, no WebView is looked up and adVerifier is not notified.
        interstitialConfig?.webViewConfig?.let {
            ReflectionHelper.extract(
                ReflectionId.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                adNetworkView,
                it.md
            ) { view ->
                adVerifier.onWebViewAttached(view as? WebView)
            }
        }
    }

    private fun loadConfig() {
        interstitialConfig = (AdapterManager.getDefaultInstance().getAdObject(AdSdk.PREBID, AdFormat.INTERSTITIAL) as InterstitialAdConfig2)
    }

    override fun onAdShown(view: Any?) {
        trackUserConsumption(getAdNetworkParams().mediatorExtraData.adObject)

        // Posted before the dialog lookup, so listeners get the display event even when no dialog
        // is found.
        getEventBus().post(AdLifecycleEvent.ON_AD_DISPLAYED, view)

        // The guard ensures AdInterstitialDialog is referenced only when the Prebid class is
        // present.
        if (ClassAvailability.isAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            interstitialConfig?.dialogConfig?.let {
                ReflectionHelper.extract(
                    ReflectionId.PREBID_INTERSTITIAL_MRAID_DIALOG,
                    AdInterstitialDialog::class.java,
                    view,
                    it.md,
                    { dialog -> this.onDialogDisplayed(dialog as? AdInterstitialDialog) }
                )
            }
        }
    }

    private fun onDialogDisplayed(dialog: AdInterstitialDialog?) {
        // Null means the extracted object was not a dialog, and no event is posted.
        if (dialog == null) return
        getEventBus().post(AdLifecycleEvent.ON_AD_DIALOG_DISPLAYED, dialog)
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        // N/A for Interstitial
    }

    fun resetHelper() {
        adNetworkHelper.dispose()
    }

    override fun destroy() {
        super.destroy()
        // The helper is disposed after the base teardown; resetHelper can also be called on its
        // own.
        resetHelper()
    }
}
