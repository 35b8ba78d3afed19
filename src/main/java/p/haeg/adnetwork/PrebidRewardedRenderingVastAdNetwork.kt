/*
 * Handles a Prebid rendering rewarded VAST ad as a blocking ad. Construction loads the shared
 * Prebid rewarded config and passes the ad reference to processBlock, while processAd wraps an ad
 * in a load task with the Prebid rewarded adapter. On load, a WebView is extracted and handed to
 * the block manager. On show, the event bus gets display events and, when the Prebid video class
 * is present, the interstitial video found by reflection; that video is also kept so the end card
 * dialog can be pulled from it later. The config and the end card reference live in the companion,
 * so all instances share them.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Dialog
import android.webkit.WebView
import com.mibefen.sdk.adapter.VerificationStatus
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * The end card extractor is passed as a function reference, so it reads whatever endCardRef holds
 * at the moment it is invoked.
 */
internal class PrebidRewardedRenderingVastAdNetwork(adNetworkParams: AdNetworkParams) :
    AbstractBlockingAd(
        adNetworkParams,
        RewardedAdData(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.PREBID,
                emptyList(),
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.adSdk,
                adNetworkParams.mediatorExtraData.placementId,
                PlayerMuteMonitor(
                    PlayerParams(
                        AdSdk.PREBID,
                        AdFormat.REWARDED,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        ReflectionId.PREBID_REWARDED_VAST_EXOPLAYER
                    )
                ),
                Companion::extractEndCardDialog
            )
        ),
        false
    ) {

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onDetach() {
        super.onDetach()
        // The shared config is read again after the base detach, refreshing the companion field
        // that every instance uses.
        loadPrebidConfig()
    }

    override fun onAdActivityDisplayed(activity: Activity?) {

    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // Without a WebView config nothing is extracted; a found view reaches the block manager
        // through the extraction callback.
        prebidConfig?.webViewConfig?.let {
            ReflectionHelper.extract(
                ReflectionId.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                adObject,
                it.vastMD
            ) { view ->
                adBlockManager.onWebViewAttached(view as WebView)
            }
        }
    }

    init {
        // Loading comes first so prebidConfig is already set before the ad reference is processed.
        loadPrebidConfig()
        processBlock(adNetworkParams.adRef, adNetworkParams.mediatorExtraData, null)
    }

    private fun loadPrebidConfig() {
        prebidConfig =
            AdapterManager.getDefaultInstance().getAdObject(AdSdk.PREBID, AdFormat.REWARDED)
                    as RewardedConfig3
    }

    override fun processAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        adapter = AdLoadTask(
            PrebidInAppBidding(adObject),
            getFeatures()?.params?.displayActivityClassNameList,
            PrebidRewardedAdapter(getParams()),
            mediatorExtraData,
            NativeAdType.REWARDED_AD_VAST,
            getEventBus()
        )
    }

    override fun onAdShown(adObject: Any?) {
        getParams().adObject = getParams().mediatorExtraData.adObject
        getEventBus().post(
            AdLifecycleEvent.ON_AD_DISPLAYED,
            adObject,
        )

        // The class check keeps InterstitialVideo from being referenced when the Prebid rendering
        // module is absent; extraction runs in a coroutine launched on the params scope.
        if (ClassAvailability.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            prebidConfig?.dialogConfig?.let { config ->
                getParams().scope.launch {
                    ReflectionHelper.extract(
                        ReflectionId.PREBID_REWARDED_VAST_DIALOG,
                        InterstitialVideo::class.java,
                        adObject,
                        config.vastMD
                    )?.let {
                        // Both events carry the same extracted video object, and nothing is posted
                        // or stored if extraction returns null.
                        getEventBus().post(
                            AdLifecycleEvent.ON_AD_PLAYER_DATA_READY,
                            it
                        )
                        getEventBus().post(AdLifecycleEvent.ON_AD_DIALOG_DISPLAYED, it)

                        // Kept so the end card dialog can be extracted later
                        endCardRef = WeakReference(it)
                    }
                }
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // The reference lives in the companion, so clearing it here also drops it for every other
        // instance.
        endCardRef?.clear()
        endCardRef = null
    }

    companion object {
        private var prebidConfig: RewardedConfig3? = null

        private var endCardRef: WeakReference<Any>? = null

        /**
         * Single use: after one extraction the end card reference is cleared, so a second call
         * passes null as the source object.
         */
        private fun extractEndCardDialog(): Dialog? {
            if (!ClassAvailability.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
                return null
            }
            val dialog = ReflectionHelper.extract(
                ReflectionId.PREBID_REWARDED_VAST_DIALOG_END_CARD,
                AdInterstitialDialog::class.java,
                endCardRef?.get(),
                prebidConfig?.dialogConfig?.vastMD
            )
            endCardRef?.clear()
            endCardRef = null
            return dialog
        }
    }
}
