/*
 * Wraps a PubMatic OpenWrap interstitial so ad-quality checks sit between the OpenWrap SDK and the
 * publisher's listener. The inner listener is exposed through getState, and each OpenWrap callback
 * updates adapter state before being forwarded to the publisher listener captured at construction.
 * On a won bid the load chain runs on the adapter scope before the publisher hears of the load;
 * otherwise the Google Ad Manager interstitial is pulled out of the POBInterstitial, tracked by an
 * InterstitialCallbackHolder and handed to a GAM presenter. The adOpened flag ties show, close and
 * block-driven dismissal together.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.POBAdEventListener
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class OpenWrapInterstitialAdapter(private val mediationParams: MediationParams) :
    AdWrapperBase<POBInterstitial>(mediationParams) {

    /**
     * Routed through onAdDismissed, which runs the base blocking first and then may close the ad;
     * BlockReasonCallback takes the same route.
     */
    override fun onAdBlocked(adBlockReasons: Array<AdBlockReason>?) {
        onAdDismissed(adBlockReasons)
    }

    fun onAdDismissed(adBlockReasons: Array<AdBlockReason>?) {
        super.onAdBlocked(adBlockReasons)
        // A blocked ad that was never shown is closed through the ad's own event listener
        if (!adOpened.get() && !AdBlockReasonChecker.hasExperienceBlockReason(adBlockReasons) &&
            ClassAvailability.isClassAvailable("com.pubmatic.sdk.openwrap.core.POBAdEventListener")
        ) {
            // The class check guards builds without that PubMatic class, and the safe call skips
            // the close when reflection finds no listener.
            ReflectionHelper.extract(POBAdEventListener::class.java, adRef.get(), 1)?.onAdClosed()
        }
    }

    override fun getState(): POBInterstitial.POBInterstitialListener = internalAdListener

    /**
     * Set in createInnerListener during init; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var internalAdListener: POBInterstitial.POBInterstitialListener
    /**
     * Non-null only while a lost-bid GAM ad is tracked; while set, onAdOpened and onAdClosed skip
     * onShown and onDismissed.
     */
    private var loadedAdHolder: InterstitialCallbackHolder? = null
    /**
     * Set on open and cleared in destroy; it decides whether closes are handled and whether a
     * block forces a close.
     */
    private val adOpened = AtomicBoolean(false)
    /**
     * Null when the mediation listener is not a POBInterstitialListener, in which case every
     * forward is skipped.
     */
    private var publisherListener: POBInterstitial.POBInterstitialListener? = null

    /**
     * Both listeners are in place before initialize() runs.
     */
    init {
        resetState()
        publisherListener = mediationParams.adListener as? POBInterstitial.POBInterstitialListener
        createInnerListener()
        initialize()
    }

    fun createInnerListener() {
        internalAdListener = InnerAdListener()
    }

    override fun setupListeners() {
    }

    override fun attachCallbacks() {
    }

    override fun registerBlockingListener() {
    }

    fun resetState() {

    }

    /**
     * Clears the open flag and releases the GAM holder before base teardown; onAdReceived calls
     * this first, so a new ad never inherits an earlier ad's holder.
     */
    override fun destroy() {
        adOpened.set(false)
        loadedAdHolder?.clearReferences()
        loadedAdHolder = null
        super.destroy()
    }

    override fun onDismiss2() = super.onDismiss2().also {
        resetState()
    }

    fun createMediatorExtraData(
        view: POBInterstitial,
        creativeId: String?, excludedData: Any?
    ): MediatorExtraData {
        // Null when the ad has no request; the value is also stored on the adapter.
        val adUnitId = view.adRequest?.adUnitId
        this.adUnitId = adUnitId
        return MediatorExtraData(AdSdk.OPEN_WRAP_DFP, view, AdFormat.INTERSTITIAL, adUnitId)
    }

    private inner class InnerAdListener : POBInterstitial.POBInterstitialListener() {

        override fun onAdReceived(ad: POBInterstitial) {
            destroy()
            // A won bid means OpenWrap's own creative is shown and validated through the load
            // chain; otherwise GAM serves the ad.
            if (PubMaticWinChecker.isBidWon(ad)) {
                scope?.launch {
                    // The load chain runs on the adapter scope; the publisher is told about the ad
                    // on Main only after it finishes. If scope is null, the check is skipped and the
                    // publisher is told directly.
                    handleAdLoaded(ad)
                    withContext(Dispatchers.Main) {
                        publisherListener?.onAdReceived(ad)
                        onLoaded()
                    }
                } ?: publisherListener?.onAdReceived(ad)
            } else {
                // The extracted GAM ad may be null and is passed on as is to both the holder and
                // the presenter.
                val gamAd = ReflectionHelper.extract(AdManagerInterstitialAd::class.java, ad, 1)
                loadedAdHolder = InterstitialCallbackHolder(ad, gamAd, publisherListener)
                // The copied params swap in a fresh AHGamInterstitialAd and the holder's load
                // callback, so GAM load events reach the holder; block reasons come back through
                // BlockReasonCallback.
                GamInterstitialPresenter(
                    mediationParams.copy(
                        adObject = AHGamInterstitialAd(),
                        adListener = loadedAdHolder?.getLoadCallback()
                    ),
                    BlockReasonCallback()
                ).onDisplay(gamAd)
                // On this path the publisher is told at once, without waiting on any load chain.
                publisherListener?.onAdReceived(ad)
            }
        }

        override fun onAdExpired(ad: POBInterstitial) {
            publisherListener?.onAdExpired(ad)
        }

        override fun onAdOpened(ad: POBInterstitial) {
            adOpened.set(true)
            // onShown fires here only when no GAM holder is tracked.
            manager?.markStopped()
            adapter?.onAdShown(ad)
            publisherListener?.onAdOpened(ad)
            if (loadedAdHolder == null) {
                onShown()
            }
        }

        override fun onAdClicked(ad: POBInterstitial) {
            adapter?.onAdClicked()
            publisherListener?.onAdClicked(ad)
        }

        override fun onAdClosed(ad: POBInterstitial) {
            // A close arriving before onAdOpened is ignored entirely, not even forwarded to the
            // publisher.
            if (adOpened.get()) {
                adapter?.let {
                    it.onAdClosed()
                    it.onStop()
                }
                publisherListener?.onAdClosed(ad)
                if (loadedAdHolder == null) {
                    onDismissed()
                }
            }
        }

        override fun onAdFailedToLoad(interstitial: POBInterstitial, error: POBError) {
            publisherListener?.onAdFailedToLoad(interstitial, error)
        }

        override fun onAdFailedToShow(interstitial: POBInterstitial, error: POBError) {
            publisherListener?.onAdFailedToShow(interstitial, error)
            // onCleared runs only after the publisher has been told of the show failure.
            onCleared()
        }

        override fun onAdImpression(interstitial: POBInterstitial) {
            publisherListener?.onAdImpression(interstitial)
        }

        override fun onAppLeaving(interstitial: POBInterstitial) {
            publisherListener?.onAppLeaving(interstitial)
        }

        private fun handleAdLoaded(ad: POBInterstitial) {
            try {
                // sdkType is set to OPEN_WRAP_DFP on the freshly built extra data before the load
                // chain sees it.
                val data = createMediatorExtraData(ad, null, null).apply {
                    sdkType = AdSdk.OPEN_WRAP_DFP
                }
                runLoadChain(
                    ad,
                    data,
                    "OpenWrapDfpInterstitialAdapter"
                )
                // When checkAdapter returns false, the loader's callback becomes the adapter and
                // is told the ad view loaded; a null loader leaves the adapter unchanged.
                if (!checkAdapter(loader, AdFormat.INTERSTITIAL)) {
                    loader?.let {
                        adapter = it.getCallback()
                        adapter?.onAdLoaded(it.getAdView())
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }

        /**
         * Feeds block reasons from the GAM presenter back into the outer adapter's dismissal path.
         */
        private inner class BlockReasonCallback : AdBlockListener {
            override fun onAdBlockReasons(adBlockReasons: Array<AdBlockReason>?) {
                this@OpenWrapInterstitialAdapter.onAdDismissed(adBlockReasons)
            }
        }
    }
}
