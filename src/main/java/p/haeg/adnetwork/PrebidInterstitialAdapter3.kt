/*
 * Wraps a Prebid interstitial ad unit so the SDK sees its events while the app's own listener
 * still receives them. The constructor loads the Prebid interstitial config, keeps the app
 * listener from params and builds an internal listener, which getState hands out. When a loaded ad
 * is ready for Prebid display, a load chain runs and an adapter receives the later events.
 * Otherwise the GAM ad inside the unit is extracted by reflection and shown through a GAM
 * presenter whose callbacks forward to the app listener.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

class PrebidInterstitialAdapter3(private val params: MediationParams) :
    AdWrapperBase<InterstitialAdUnit>(params) {

    private lateinit var internalAdListener: InterstitialAdUnitListener
    private var externalAdListener: InterstitialAdUnitListener? =
        null

    private var adConfig: InterstitialAdConfig2? = null

    /**
     * createInternalListener must run before anything calls getState, because internalAdListener
     * is lateinit and reading it earlier throws.
     */
    init {
        loadAdConfig()
        externalAdListener =
            params.adListener as? InterstitialAdUnitListener
        createInternalListener()

        initialize()
    }

    private fun loadAdConfig() {
        adConfig =
            AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.PREBID, AdFormat.INTERSTITIAL) as? InterstitialAdConfig2
    }

    private fun createInternalListener() {
        internalAdListener = object : InterstitialAdUnitListener {
            // Maps GAM full-screen events back onto the app listener in Prebid terms, always
            // naming prebidAd as the source. The method returns a load callback that does the same
            // for load results. The full-screen callback is attached only when gamAd is non-null.
            private fun createGamCallback(
                prebidAd: InterstitialAdUnit,
                gamAd: AdManagerInterstitialAd?,
            ): AdManagerInterstitialAdLoadCallback {
                gamAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdClicked() {
                        externalAdListener?.onAdClicked(prebidAd)
                    }

                    override fun onAdDismissedFullScreenContent() {
                        externalAdListener?.onAdClosed(prebidAd)
                    }

                    // A GAM show failure reaches the app as an AdException that carries GAM's
                    // message.
                    override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
                        externalAdListener?.onAdFailed(
                            prebidAd,
                            AdException("SDK internal error", gamError.message)
                        )
                    }

                    override fun onAdImpression() {

                    }

                    override fun onAdShowedFullScreenContent() {
                        externalAdListener?.onAdDisplayed(prebidAd)
                    }

                }

                return object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(gamAd: AdManagerInterstitialAd) {
                        externalAdListener?.onAdLoaded(prebidAd)
                    }

                    override fun onAdFailedToLoad(gamError: LoadAdError) {
                        externalAdListener?.onAdFailed(
                            prebidAd,
                            AdException("SDK internal error", gamError.message)
                        )
                    }
                }
            }

            // Builds the extra data, which also records adUnitId, and runs the load chain. Unless
            // checkAdapter returns true, it then takes the loader's callback as the adapter and
            // reports the loaded view to it. Exceptions are logged, not rethrown, so onAdLoaded
            // below still notifies the app listener afterwards.
            private fun processLoadedAd(ad: InterstitialAdUnit) {
                try {
                    runLoadChain(ad, buildMediatorExtraData(ad, null, null), "PrebidInterstitialAdapter")

                    if (!checkAdapter(loader, AdFormat.INTERSTITIAL)) {
                        loader?.let {
                            adapter = it.getCallback()
                            adapter?.onAdLoaded(it.getAdView())
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }
            }

            override fun onAdClicked(interstitialAdUnit: InterstitialAdUnit?) {
                adapter?.onAdClicked()
                externalAdListener?.onAdClicked(interstitialAdUnit)
            }

            // The adapter is told of the close and then stopped, both before the app listener
            // hears of it.
            override fun onAdClosed(interstitialAdUnit: InterstitialAdUnit?) {
                adapter?.apply {
                    onAdClosed()
                    onStop()
                }
                externalAdListener?.onAdClosed(interstitialAdUnit)
            }

            override fun onAdDisplayed(interstitialAdUnit: InterstitialAdUnit?) {
                // manager.markStopped runs before the adapter learns of the display.
                manager.markStopped()
                adapter?.onAdShown(interstitialAdUnit)
                externalAdListener?.onAdDisplayed(interstitialAdUnit)
            }


            // Failures go only to the app listener; the adapter is not told.
            override fun onAdFailed(
                interstitialAdUnit: InterstitialAdUnit?,
                exception: AdException?,
            ) {
                externalAdListener?.onAdFailed(interstitialAdUnit, exception)
            }

            override fun onAdLoaded(ad: InterstitialAdUnit?) {
                // reset runs at the start of every load and reloads adConfig through the override
                // below, so the md values used next come from a freshly fetched config. A null ad
                // is then dropped without notifying anyone.
                reset()
                if (ad != null) {
                    // If the unit is not ready for Prebid display, the GAM AdManagerInterstitialAd
                    // is extracted with the config's md and handed to GamInterstitialPresenter.
                    // The presenter gets a params copy holding a new AHGamInterstitialAd and the
                    // forwarding GAM load callback. In this branch the app listener gets no
                    // onAdLoaded here.
                    if (!InterstitialAdInspector.isReadyForPrebidDisplay(ad)) {
                        val md = adConfig?.adObjConfig?.md
                        val gamAd = ReflectionHelper.extract(
                            AdManagerInterstitialAd::class.java,
                            ad,
                            md
                        )

                        // This local params shadows the class property only inside this branch.
                        val params = params.copy(
                            adObject = AHGamInterstitialAd(),
                            adListener = createGamCallback(ad, gamAd)
                        )
                        GamInterstitialPresenter(
                            params
                        ).onDisplay(gamAd)
                    } else {
                        processLoadedAd(ad)
                        externalAdListener?.onAdLoaded(ad)
                    }
                }
            }
        }
    }

    override fun getState(): InterstitialAdUnitListener {
        return internalAdListener
    }

    override fun reset() {
        super.reset()
        loadAdConfig()
    }

    /**
     * Returns PREBID interstitial extra data whose last field is the GAM ad unit id. That id is
     * found by extracting the InterstitialEventHandler from the unit with the event config's md.
     * The same value, possibly null, is also written to adUnitId as a side effect.
     */
    fun buildMediatorExtraData(
        view: InterstitialAdUnit,
        creativeId: String?,
        excludedData: Any?,
    ): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.PREBID,
            view,
            AdFormat.INTERSTITIAL,
            (ReflectionHelper.extract(
                InterstitialEventHandler::class.java,
                view,
                adConfig?.eventConfig?.md
            )
                ?.let { InterstitialAdInspector.getGamAdUnitId(it) }).also { adUnitId = it })
    }

    override fun registerBlockingListener() {
    }

    override fun setupListeners() {

    }

    override fun attachCallbacks() {

    }
}
