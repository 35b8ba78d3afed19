/*
 * Wraps a PubMatic OpenWrap rewarded ad so that its events reach the publisher's listener while
 * also driving this SDK's load, show and block tracking. The constructor takes the publisher
 * listener from mediationParams and installs OpenWrapRewardedListener, which getState returns as
 * the listener for the ad. When an ad arrives, a won OpenWrap bid is reported through
 * notifyAdLoaded on the handler's scope. Any other ad has its Google RewardedAd extracted and
 * passed to a GAM rewarded wrapper through a PubMaticRewardedHolder. isAdOpened and adLoadBundle
 * are the shared state: the first gates close and block handling, and the second marks the GAM
 * path.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.core.POBAdEventListener
import com.pubmatic.sdk.rewardedad.POBRewardedAd
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OpenWrapDfpRewardedHandler(
    mediationParams: MediationParams
) : AdWrapperBase<POBRewardedAd>(mediationParams) {
    private val mediationParams: MediationParams = mediationParams
    /**
     * lateinit, so initInnerListener must run before getState is called; the init block does this
     * during construction.
     */
    private lateinit var internalAdListener: POBRewardedAd.POBRewardedAdListener
    private var publisherListener: POBRewardedAd.POBRewardedAdListener? = null
    /**
     * Non-null only after an ad has taken the GAM path in onAdReceived. While it is set,
     * onAdOpened and onAdClosed do not call onShown or onDismissed here.
     */
    private var adLoadBundle: PubMaticRewardedHolder? = null
    /**
     * Set only by onAdOpened and cleared by release. While it is false, onAdClosed forwards
     * nothing and handleAdBlocked may send a close.
     */
    private val isAdOpened: AtomicBoolean = AtomicBoolean(false)

    init {
        resetState()
        // Null unless the given adListener implements POBRewardedAdListener, and in that case
        // every forwarded event is dropped.
        publisherListener = mediationParams.adListener as? POBRewardedAd.POBRewardedAdListener
        initInnerListener()
        initialize()
    }

    /**
     * Clears the open flag and the GAM holder's references before the base release. onAdReceived
     * calls this first, so each new ad starts without the previous ad's state.
     */
    override fun release() {
        isAdOpened.set(false)
        adLoadBundle?.clearRefs()
        adLoadBundle = null
        super.release()
    }

    fun initInnerListener() {
        internalAdListener = OpenWrapRewardedListener()
    }

    override fun getState(): POBRewardedAd.POBRewardedAdListener = internalAdListener

    override fun registerBlockingListener() {
    }

    override fun onAdBlocked(reasons: Array<AdBlockReason>?): Unit {
        handleAdBlocked(reasons)
    }

    override fun reset() {
        super.reset()
        resetState()
    }

    fun resetState() {
    }

    /**
     * After the base class handles the block, an ad that never opened and has no experience block
     * reason gets a close. The ad's POBAdEventListener is extracted by reflection and called with
     * onAdClosed, but only when that PubMatic class is present at runtime.
     */
    fun handleAdBlocked(reasons: Array<AdBlockReason>?) {
        super.onAdBlocked(reasons)
        if (!isAdOpened.get() && !AdBlockReasonChecker.hasExperienceBlockReason(reasons)) {
            if (ClassAvailability.isClassAvailable("com.pubmatic.sdk.openwrap.core.POBAdEventListener")) {
                val listener = ReflectionHelper.extract(POBAdEventListener::class.java, adRef.get(), 1)
                listener?.onAdClosed()
            }
        }
    }

    /**
     * Stores the ad request's unit id in adUnitId, which is null when the ad has no request, and
     * packs it with the ad as OPEN_WRAP_DFP rewarded data.
     */
    fun createMediatorData(
        view: POBRewardedAd,
        creativeId: String?,
        excludedData: Any?
    ): MediatorExtraData {
        adUnitId = view.adRequest?.adUnitId
        return MediatorExtraData(
            AdSdk.OPEN_WRAP_DFP,
            view,
            AdFormat.REWARDED,
            adUnitId
        )
    }


    override fun setupListeners() {}
    override fun attachCallbacks() {}

    inner class OpenWrapRewardedListener : POBRewardedAd.POBRewardedAdListener() {
        override fun onAdReceived(ad: POBRewardedAd) {
            release()
            // A won OpenWrap bid is tracked by this handler. Otherwise the Google rewarded ad that
            // served is handed to the GAM wrapper.
            if (PubMaticWinChecker.isBidWon(ad)) {
                // Tracking runs on the handler's scope, but the publisher callback is moved to the
                // main thread. If scope is null, nothing in this block runs and the publisher's
                // onAdReceived is called directly.
                scope?.launch {
                    notifyAdLoaded(ad)
                    withContext(Dispatchers.Main) {
                        publisherListener?.onAdReceived(ad)
                        onLoaded()
                    }
                } ?: publisherListener?.onAdReceived(ad)
            } else {
                // The ad is served through GAM: verify the wrapped Google rewarded ad instead
                val androidRewardedAd =
                    ReflectionHelper.extract(RewardedAd::class.java, ad, 1)
                // Holds the PubMatic ad, the extracted Google ad (null if extraction found
                // nothing) and the publisher listener, and supplies the callback that the GAM
                // wrapper reports through.
                adLoadBundle = PubMaticRewardedHolder(
                    ad, androidRewardedAd,
                    publisherListener
                )
                val gamRewardedAd = AHGamRewardedAd()
                val loadCallback = adLoadBundle?.resolveLoadCallback()
                // The copy carries an AHGamRewardedAd as ad object and the holder's callback as
                // listener, so the GAM wrapper reports through them. The other params stay the
                // same.
                val paramsWithRewarded = mediationParams.copy(
                    adObject = gamRewardedAd,
                    adListener = loadCallback,
                )
                // Block reports from the GAM wrapper come back through MediationBlockCallback to
                // this handler's onAdBlocked. The publisher hears onAdReceived right after this,
                // on the calling thread.
                GamRewardedWrapper(paramsWithRewarded, MediationBlockCallback()).onAdLoadedInternal(androidRewardedAd)
                publisherListener?.onAdReceived(ad)
            }
        }

        override fun onAdFailedToLoad(ad: POBRewardedAd, error: POBError) {
            publisherListener?.onAdFailedToLoad(ad, error)
        }

        /**
         * Marks the ad as open first, so a later close is forwarded and a block no longer sends
         * one. It then stops the manager and reports the show.
         */
        override fun onAdOpened(ad: POBRewardedAd) {
            isAdOpened.set(true)
            manager?.markStopped()
            adapter?.onAdShown(ad)
            publisherListener?.onAdOpened(ad)
            if (adLoadBundle == null) {
                onShown()
            }
        }

        /**
         * A close with no earlier onAdOpened reaches neither the adapter nor the publisher.
         */
        override fun onAdClosed(ad: POBRewardedAd) {
            if (isAdOpened.get()) {
                adapter?.let {
                    it.onAdClosed()
                    it.onStop()
                }
                publisherListener?.onAdClosed(ad)
                if (adLoadBundle == null) {
                    onDismissed()
                }
            }
        }

        override fun onAdClicked(ad: POBRewardedAd) {
            adapter?.onAdClicked()
            publisherListener?.onAdClicked(ad)
        }

        override fun onAdExpired(ad: POBRewardedAd) {
            publisherListener?.onAdExpired(ad)
        }

        /**
         * The publisher is told first, and onCleared runs after it.
         */
        override fun onAdFailedToShow(ad: POBRewardedAd, error: POBError) {
            publisherListener?.onAdFailedToShow(ad, error)
            onCleared()
        }

        override fun onAppLeaving(ad: POBRewardedAd) {
            publisherListener?.onAppLeaving(ad)
        }

        override fun onAdImpression(ad: POBRewardedAd) {
            publisherListener?.onAdImpression(ad)
        }

        /**
         * Exceptions from building the data or running the load chain are logged and swallowed, so
         * the coroutine in onAdReceived still goes on to call the publisher.
         */
        private fun notifyAdLoaded(view: POBRewardedAd) {
            try {
                val data = createMediatorData(view, null, null)
                data.sdkType = AdSdk.OPEN_WRAP_DFP
                runLoadChain(view, data, "OpenWrapDfpRewardedAdapter")
                // When the router gave a loader, its callback becomes the event listener and is
                // told about the load directly.
                if (!checkAdapter(loader, AdFormat.REWARDED)) {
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
         * Routes block reasons from the GAM wrapper to the outer handler's onAdBlocked, which
         * calls handleAdBlocked.
         */
        inner class MediationBlockCallback : AdBlockListener {
            override fun onAdBlockReasons(adBlockReasons: Array<AdBlockReason>?) {
                onAdBlocked(adBlockReasons)
            }
        }
    }
}
