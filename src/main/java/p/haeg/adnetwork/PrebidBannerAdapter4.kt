package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

internal class PrebidBannerAdapter4(private val mediationParams: MediationParams) :
    AdWrapperBase<BannerView>(mediationParams) {
    private lateinit var internalAdListener: BannerViewListener
    private var externalAdListener: BannerViewListener? = null

    /**
     * Order matters: attachCallbacks installs the wrapper only once internalAdListener is
     * initialized, so the wrapper is built before initListeners runs.
     */
    init {
        createInternalListener()
        initialize()
    }

    override fun attachCallbacks() {
        // Reading an uninitialized lateinit property throws UninitializedPropertyAccessException,
        // so nothing is attached until the wrapper exists.
        if (::internalAdListener.isInitialized) {
            adRef.get()?.bannerListener = internalAdListener
        }
    }

    fun createInternalListener() {
        internalAdListener = object : BannerViewListener {
            override fun onAdFailed(ad: BannerView?, exception: AdException?) {
                externalAdListener?.onAdFailed(ad, exception)
            }

            override fun onAdClicked(bannerView: BannerView?) {
                externalAdListener?.onAdClicked(bannerView)
            }

            override fun onAdDisplayed(ad: BannerView?) {
                adapter?.onAdShown(ad)
                externalAdListener?.onAdDisplayed(ad)
            }

            override fun onAdLoaded(ad: BannerView?) {
                // onAdLoaded is not forwarded here; onAdReady forwards
                // it only when the embeddedBanner field is found.
                onAdReady(ad)  // Call onAdReady for internal processing
            }

            override fun onAdClosed(bannerView: BannerView?) {
                externalAdListener?.onAdClosed(bannerView)
            }
        }
    }

    override fun getState(): BannerViewListener = internalAdListener

    override fun setupListeners() {
        try {
            // Reads the app's listener from the BannerView field of type BannerViewListener so
            // callbacks can still reach it. If the lookup throws, the error is reported and
            // logged, externalAdListener stays as it was, and events go only to internal handling.
            adRef.get()?.let { prebidBannerAdObject ->
                externalAdListener = FieldAccessor.getFieldValue(
                    prebidBannerAdObject,
                    FieldAccessor.findFieldByName(prebidBannerAdObject.javaClass, "BannerViewListener")
                ) as? BannerViewListener
            }
        } catch (e: Exception) {
            ErrorReporter.report(
                ErrorCode.MISSING_AD_LISTENER,
                "BannerViewListener is Missing Prebid BannerViewListener"
            )
            ErrorLogger.log(e)
        }
    }

    override fun registerBlockingListener() {
    }

    /**
     * Creates banner ad information wrapper
     */
    fun createBannerAdInfo(ad: BannerView, adUnitId: String?, adSize: Any?): MediatorExtraData {
        this.adUnitId = adUnitId
        return MediatorExtraData(
            AdSdk.PREBID,
            ad,
            AdFormat.BANNER,
            adUnitId
        )
    }

    /**
     * Processes banner ready event
     */
    fun onAdReady(ad: Any?) {
        // Reset the manager for fresh processing
        manager.reset()

        // A null ad does nothing, and the app never gets onAdLoaded.
        ad?.let { bannerView ->
            // Extract BannerEventHandler from the BannerView
            val bannerEventHandler = ReflectionHelper.extract(BannerEventHandler::class.java, bannerView, 0)
            
            bannerEventHandler?.let { eventHandler ->
                // Look up the embeddedBanner field on the event handler
                val embeddedBannerField = FieldAccessor.findDeclaredField(eventHandler.javaClass, "embeddedBanner")
                // If the handler class has no embeddedBanner field, neither branch runs and
                // onAdLoaded is not forwarded.
                if (embeddedBannerField != null) {
                    embeddedBannerField.isAccessible = true
                    val embeddedBanner = embeddedBannerField.get(eventHandler)

                    if (embeddedBanner != null) {
                        // Embedded banner available, create new GamBanner wrapper
                        val gamBanner = GamBannerAdapter(mediationParams)
                        gamBanner.onDisplay(embeddedBanner)
                    } else {
                        // No embedded banner, run loading chain
                        prebidAdLoaded(bannerView as BannerView, eventHandler)
                    }

                    // Forward listener call if embeddedBanner field exists
                    externalAdListener?.onAdLoaded(bannerView as BannerView)
                }
            }
        }
    }


    /**
     * Handles loading chain when no embedded banner is available
     */
    fun prebidAdLoaded(ad: BannerView, eventHandler: BannerEventHandler) {
        val adInfo = createBannerAdInfo(ad, InterstitialAdInspector.getGamAdUnitId(eventHandler), null)
        // first() throws NoSuchElementException on an empty sizes list. Order is taken
        // as configured, not sorted: for example, sizes [320x50, 300x250] give 320x50.
        adInfo.adSize = AdFormatInfo(AdFormat.BANNER, ad.bidResponse.adUnitConfiguration.sizes.first().width, ad.bidResponse.adUnitConfiguration.sizes.first().height)
        runLoadChain(ad, adInfo, "PrebidBannerAdapter")

        // When the loader is not valid for banners, its callback becomes the adapter and is told
        // the loader's adView loaded.
        if (!checkAdapter(loader, AdFormat.BANNER)) {
            loader?.let { currentLoader ->
                adapter = currentLoader.getCallback()
                adapter?.onAdLoaded(currentLoader.getAdView())
            }
        }
    }
}
