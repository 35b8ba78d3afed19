/*
 * Wraps a PubMatic OpenWrap banner view by installing an internal listener, which forwards each
 * event to the listener found on the view by reflection. When an ad is received, the handler
 * resets and runs onDisplay, which branches on PubMaticWinChecker.isBidWon. If the bid was won, a
 * coroutine runs the load chain and adapter setup, then forwards onAdReceived and calls onLoaded
 * on the N_2.c() dispatcher. If it was not won, adReceived is set and a GamBannerAdapter is built
 * around the AdManagerAdView pulled from the banner. While adReceived is true, this handler skips
 * its own onShown and onDismissed calls. destroy tears down that nested handler before the base.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.banner.POBBannerView
import com.pubmatic.sdk.openwrap.banner.POBBannerView.POBBannerViewListener
import java.util.concurrent.atomic.AtomicBoolean
import B5.N_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OpenWrapDFPBannerMediatorHandler(private val mediationParams: MediationParams) :
    AdWrapperBase<POBBannerView>(mediationParams) {

    private lateinit var internalAdListener: POBBannerViewListener
    private var externalListener: POBBannerViewListener? = null
    /**
     * Set by the non-winning branch of onDisplay and cleared by reset.
     */
    private val adReceived = AtomicBoolean(false)
    /**
     * Built at most once while it is null, and cleared by destroy.
     */
    private var nestedHandler: GamBannerAdapter? = null

    init {
        // Must run before initialize() so that getState and attachCallbacks find the lateinit
        // listener assigned.
        createInternalListener()
        initialize()
    }

    override fun reset() {
        super.reset()
        adReceived.set(false)
    }

    override fun setupListeners() {
        try {
            // If extraction throws, the failure is reported and logged, and externalListener stays
            // null, so events are no longer forwarded.
            externalListener = ReflectionHelper.extract(
                clazz = POBBannerView.POBBannerViewListener::class.java,
                from = adRef.get(),
                depth = 0
            )
        } catch (e: Exception) {
            ErrorReporter.report(
                errorCode = ErrorCode.MISSING_AD_LISTENER,
                message = "POBBannerViewListener is Missing OpenWrapDFP BannerViewListener"
            )
            ErrorLogger.log(e)
        }
    }

    override fun attachCallbacks() {
        // This check avoids the exception thrown when a lateinit property is read before it is
        // assigned.
        if (this::internalAdListener.isInitialized) {
            adRef.get()?.setListener(internalAdListener)
        }
    }

    override fun registerBlockingListener() {
    }

    private fun createInternalListener() {
        internalAdListener = object : POBBannerViewListener {
            override fun onAdClicked(view: POBBannerView) {
                externalListener?.onAdClicked(view)
            }

            override fun onAdClosed(view: POBBannerView) {
                externalListener?.onAdClosed(view)
                if (!adReceived.get()) {
                    onDismissed()
                }
            }

            override fun onAdFailed(ad: POBBannerView, error: POBError) {
                externalListener?.onAdFailed(ad, error)
            }

            override fun onAdOpened(ad: POBBannerView) {
                // The adapter hears of the opening before the publisher's listener does.
                adapter?.onAdShown(ad)
                externalListener?.onAdOpened(ad)
                if (!adReceived.get()) {
                    onShown()
                }
            }

            override fun onAdReceived(ad: POBBannerView) {
                // Clears adReceived so that onDisplay decides the branch afresh for every received
                // ad.
                reset()
                onDisplay(ad)
            }

            override fun onAppLeaving(view: POBBannerView) {
                externalListener?.onAppLeaving(view)
            }
        }
    }

    override fun getState(): POBBannerView.POBBannerViewListener {
        return internalAdListener
    }

    override fun onDisplay(adObject: Any?) {
        // When manager is null, nothing below runs, and onAdReceived is not forwarded.
        manager?.let { manager ->
            manager.reset()
            adObject?.let { ad ->
                val scope = scope

                if (PubMaticWinChecker.isBidWon(ad)) {
                    scope.launch {
                        // The safe cast yields null for any other type, and then neither the load
                        // chain nor the forwarding happens.
                        onBannerLoaded(adObject as? POBBannerView?)
                        withContext(N_2.c()) {
                            (adObject as? POBBannerView?)?.let { pubMaticAd ->
                                externalListener?.onAdReceived(pubMaticAd)
                                onLoaded()
                            }
                        }
                    }
                    // The early return keeps adReceived false, so onShown and onDismissed stay
                    // active for PubMatic-served ads.
                    return
                }

                // Otherwise the banner is served through the wrapped Ad Manager view
                adReceived.set(true)
                // Only the first non-winning ad builds the nested handler; later ones skip this
                // block and only forward onAdReceived.
                if (nestedHandler == null) {
                    val dfpBannerView = ReflectionHelper.extract(
                        from = adObject,
                        clazz = AdManagerAdView::class.java,
                        depth = 0
                    )
                    // If no AdManagerAdView is found, no handler is built, and the next
                    // non-winning ad tries again.
                    dfpBannerView?.let {
                        nestedHandler =
                            GamBannerAdapter(mediationParams.copy(adObject = dfpBannerView))
                        nestedHandler?.onDisplay(dfpBannerView)
                    }
                }
                // This is a hard cast, so a non-POBBannerView here throws ClassCastException.
                externalListener?.onAdReceived(ad as POBBannerView)
            }
        }
    }

    fun createAdInfo(
        view: POBBannerView,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        // Gives null when the banner has no ad request, and also stores the result in the adUnitId
        // field.
        val adUnitId = view.adRequest?.adUnitId.also { this@OpenWrapDFPBannerMediatorHandler.adUnitId = it }
        return MediatorExtraData(
            AdSdk.OPEN_WRAP_DFP,
            view,
            AdFormat.BANNER,
            adUnitId
        )
    }

    private fun onBannerLoaded(adObject: POBBannerView?) {
        adObject?.let {
            val adInfo = createAdInfo(
                it, null, null
            ).apply {
                sdkType = AdSdk.OPEN_WRAP_DFP
            }

            runLoadChain(
                adObject,
                adInfo,
                "OpenWrapDFPBannerAdapter"
            )
            // The adapter is taken from the loader only when checkAdapter returns false.
            if (!checkAdapter(loader, AdFormat.BANNER)) {
                loader?.let { loaded ->
                    adapter = loaded.getCallback()
                    adapter?.onAdLoaded(loaded.getAdView())
                }
            }
        }
    }

    override fun destroy() {
        // Torn down first and then nulled, so a later non-winning ad builds a fresh nested
        // handler.
        nestedHandler?.destroy()
        nestedHandler = null
        super.destroy()
    }
}
