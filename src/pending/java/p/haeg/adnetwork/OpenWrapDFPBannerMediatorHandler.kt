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

class OpenWrapDFPBannerMediatorHandler(mediationParams: MediationParams) :
    AdWrapperBase<POBBannerView>(mediationParams) {

    private lateinit var internalAdListener: POBBannerViewListener
    private var externalListener: POBBannerViewListener? = null
    private val adReceived = AtomicBoolean(false)
    private var nestedHandler: GamBannerAdapter? = null

    init {
        createInternalListener()
        initialize()
    }

    override fun resetState() {
        super.resetState()
        adReceived.set(false)
    }

    override fun setupListeners() {
        try {
            externalListener = ReflectionHelper.extract(
                type = POBBannerView.POBBannerViewListener::class.java,
                instance = adRef.get(),
                fieldIndex = 0
            )
        } catch (e: Exception) {
            ErrorReporter.report(
                errorCode = ErrorCode.MISSING_AD_LISTENER,
                errorMessage = "POBBannerViewListener is Missing OpenWrapDFP BannerViewListener"
            )
            ErrorLogger.log(e)
        }
    }

    override fun attachCallbacks() {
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
                adapter?.onAdShown(ad)
                externalListener?.onAdOpened(ad)
                if (!adReceived.get()) {
                    onShown()
                }
            }

            override fun onAdReceived(ad: POBBannerView) {
                resetState()
                invokeAdLoaded(ad)
            }

            override fun onAppLeaving(view: POBBannerView) {
                externalListener?.onAppLeaving(view)
            }
        }
    }

    override fun getState(): POBBannerView.POBBannerViewListener {
        return internalAdListener
    }

    override fun invokeAdLoaded(adObject: Any?) {
        manager?.let { manager ->
            manager.reset()
            adObject?.let { ad ->
                val scope = scope

                if (PubMaticWinChecker.isBidWon(ad)) {
                    scope.launch {
                        onBannerLoaded(adObject as? POBBannerView?)
                        withContext(N_2.c()) {
                            (adObject as? POBBannerView?)?.let { pubMaticAd ->
                                externalListener?.onAdReceived(pubMaticAd)
                                onLoaded()
                            }
                        }
                    }
                    return
                }

                // Otherwise the banner is served through the wrapped Ad Manager view
                adReceived.set(true)
                if (nestedHandler == null) {
                    val dfpBannerView = ReflectionHelper.extract(
                        instance = adObject,
                        type = AdManagerAdView::class.java,
                        fieldIndex = 0
                    )
                    dfpBannerView?.let {
                        nestedHandler =
                            GamBannerAdapter(mediationParams.copy(adObject = dfpBannerView))
                        nestedHandler?.invokeAdLoaded(dfpBannerView)
                    }
                }
                externalListener?.onAdReceived(ad as POBBannerView)
            }
        }
    }

    override fun createAdInfo(
        view: POBBannerView,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        val adUnitId = view.adRequest?.adUnitId.also { this@OpenWrapDFPBannerMediatorHandler.adUnitId = it }
        return MediatorExtraData(
            adSdk = AdSdk.OPEN_WRAP_DFP,
            adFormat = AdFormat.BANNER,
            adUnitId = adUnitId,
            rawAdObject = view
        )
    }

    private fun onBannerLoaded(adObject: POBBannerView?) {
        adObject?.let {
            val adInfo = createAdInfo(
                it, null, null
            ).apply {
                adSdk = AdSdk.OPEN_WRAP_DFP
            }

            runLoadChain(
                adObject,
                adInfo,
                "OpenWrapDFPBannerAdapter"
            )
            if (!checkAdapter(adError, AdFormat.BANNER)) {
                adError?.let { loaded ->
                    adapter = loaded.callback
                    adapter?.onAdLoaded(loaded.adView)
                }
            }
        }
    }

    override fun destroy() {
        nestedHandler?.destroy()
        nestedHandler = null
        super.destroy()
    }
}
