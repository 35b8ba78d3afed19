/*
 * Wraps a Yandex banner view so that its events pass through an internal listener before reaching
 * the publisher's listener, which is taken from the mediation params at construction. On load it
 * builds extra data and a block result, resolves a handler through AdNetworkRouter in a coroutine,
 * and hands it the loaded view. The publisher's onAdLoaded follows once that coroutine completes.
 * Click, leave and return events go to the resolved handler when one exists, and each of the six
 * events is also forwarded to the publisher listener. getState exposes the internal listener.
 */
package p.haeg.adnetwork

import B5.N_2
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.launch

class YandexBannerAdapter2(mediationParams: MediationParams) : AdWrapperBase<BannerAdView>(mediationParams) {

    var externalListener: BannerAdEventListener? = null

    init {
        // A listener of any other type becomes null, so events are then handled only internally.
        this.externalListener = mediationParams.adListener as? BannerAdEventListener
        initialize()
    }

    private val internalListener = object : BannerAdEventListener {
        override fun onAdLoaded() {
            reset()
            val extraData = createMediatorExtraData(adRef.get(), null, null)
            // Both adRef reads assume the banner view is still alive at load time; a cleared
            // reference throws here.
            createBlockResult(adRef.get()!!, extraData, "YandexMediationAdapter").apply {
                scope.launch {
                    loader = AdNetworkRouter.handleAdNetworkInitialization(this@apply)
                    // If checkAdapter rejects the loader, the coroutine ends without setting
                    // adapter, but the completion handler below still notifies the publisher.
                    if (checkAdapter(loader, AdFormat.BANNER)) return@launch

                    adapter = loader.getCallback()
                    adapter?.onAdLoaded(loader.getAdView())
                }.invokeOnCompletion {
                    // The publisher's listener is notified once the handler setup has finished
                    CoroutineScopes.lazyScope.launch(N_2.c()) {
                        externalListener?.onAdLoaded()
                    }
                }
            }
        }

        override fun onReturnedToApplication() {
            // adapter stays null until a load has resolved a handler, so these calls are skipped
            // before then.
            adapter?.onAdShown(adRef.get())
            ErrorLogger.log("Yandex onLeftApplication")
            externalListener?.onReturnedToApplication()
        }

        override fun onLeftApplication() {
            adapter?.onAdClosed()
            ErrorLogger.log("Yandex onLeftApplication")
            externalListener?.onLeftApplication()
        }

        override fun onImpression(impressionData: ImpressionData?) {
            ErrorLogger.log("Yandex onAdImpression")
            externalListener?.onImpression(impressionData)
        }

        // Load failures are logged and forwarded to the publisher listener.
        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
            ErrorLogger.log("Yandex onAdFailedToShow")
            externalListener?.onAdFailedToLoad(adRequestError)
        }

        override fun onAdClicked() {
            adapter?.onAdClicked()
            ErrorLogger.log("Yandex onAdClicked")
            externalListener?.onAdClicked()
        }
    }

    override fun getState(): BannerAdEventListener? {
        return (internalListener as? BannerAdEventListener)
    }

    override fun attachCallbacks() {
    }

    override fun setupListeners() {
    }

    override fun registerBlockingListener() {
    }

    fun createMediatorExtraData(
        adView: BannerAdView?,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // The unit id is fixed here and written to the shared field before it is passed into the
        // extra data.
        this.adUnitId = "demo-banner-yandex"
        return MediatorExtraData(AdSdk.YANDEX, adView!!, AdFormat.BANNER, adUnitId)
    }

}
