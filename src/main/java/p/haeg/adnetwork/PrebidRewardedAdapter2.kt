/*
 * Wraps a Prebid rewarded ad unit so that its lifecycle events update the shared wrapper state and
 * are then forwarded to the app's listener. The constructor loads the bidder config, takes the app
 * listener from the mediation params, builds the internal listener and calls initialize, in that
 * order. The listener reads bidderConfig and externalListener, and getState hands out the lateinit
 * listener. On load, an ad that is not ready for Prebid display is treated as rendered through
 * GAM. Its RewardedAd is pulled out by reflection and given to a GamRewardedWrapper whose
 * callbacks report under the Prebid ad unit. Any other ad goes through the load chain before the
 * app is told.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler
import org.prebid.mobile.rendering.interstitial.rewarded.Reward

class PrebidRewardedAdapter2(
    private val mediationParams: MediationParams
) : AdWrapperBase<RewardedAdUnit>(mediationParams) {

    /**
     * Stays null when the mediation listener is not a RewardedAdUnitListener, and every forward
     * below then does nothing.
     */
    var externalListener: RewardedAdUnitListener? = null
    /**
     * Supplies the md values used for reflection in onAdLoaded and createAdInstance; it is
     * reloaded after each dismiss.
     */
    var bidderConfig: RewardedConfig3? = null
    /**
     * Set only by createInternalListener; reading it earlier, for example through getState, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var internalAdListener: RewardedAdUnitListener

    init {
        loadBidderConfig()

        externalListener = mediationParams.adListener as? RewardedAdUnitListener

        createInternalListener()
        initialize()
    }

    private fun createInternalListener() {
        internalAdListener = object : RewardedAdUnitListener {
            override fun onAdLoaded(ad: RewardedAdUnit?) {
                // Runs before the null check, so reset happens even when ad is null.
                this@PrebidRewardedAdapter2.reset()
                ad?.let { prebidAd ->
                    val ready = InterstitialAdInspector.isReadyForPrebidDisplay(prebidAd)
                    if (!ready) {
                        // Prebid rendered through GAM: hand the GAM ad over to the GAM wrapper
                        val md = bidderConfig?.adObjConfig?.md
                        // With no config, md is null; gamAd may be null, and both wrapper and
                        // callback accept that.
                        val gamAd: RewardedAd? = ReflectionHelper.extract(RewardedAd::class.java, prebidAd, md)
                        // The copy keeps every other mediation parameter and swaps only the ad
                        // object and the listener.
                        val gamParams = mediationParams.copy(
                            adObject = AHGamRewardedAd(),
                            adListener = createLoadCallback(prebidAd, gamAd)
                        )
                        val gamUpdater = GamRewardedWrapper(gamParams)
                        gamUpdater.onAdLoadedInternal(gamAd)
                    } else {
                        // The load chain runs before the app is notified, and failures inside it
                        // are caught, so the app still gets onAdLoaded.
                        handleAdLoaded(prebidAd)
                        externalListener?.onAdLoaded(prebidAd)
                    }
                }
            }

            // Failures are only forwarded; no wrapper state changes.
            override fun onAdFailed(ad: RewardedAdUnit?, exception: AdException?) {
                externalListener?.onAdFailed(ad, exception)
            }

            override fun onAdDisplayed(ad: RewardedAdUnit?) {
                // The manager is marked stopped before the adapter hears of the show.
                manager.markStopped()
                adapter?.onAdShown(ad)

                externalListener?.onAdDisplayed(ad)
            }

            override fun onAdClosed(ad: RewardedAdUnit?) {
                // Close and then stop are sent only when an adapter was set during load.
                adapter?.let { adapt ->
                    adapt.onAdClosed()
                    adapt.onStop()
                }
                externalListener?.onAdClosed(ad)
            }

            override fun onAdClicked(ad: RewardedAdUnit?) {
                adapter?.onAdClicked()
                externalListener?.onAdClicked(ad)
            }

            override fun onUserEarnedReward(rewardedAdUnit: RewardedAdUnit?, reward: Reward?) {
                externalListener?.onUserEarnedReward(rewardedAdUnit, reward)
            }

            // Maps GAM callbacks onto the app listener using prebidAd, so the app only ever sees
            // the RewardedAdUnit.
            private fun createLoadCallback(
                prebidAd: RewardedAdUnit,
                gamAd: RewardedAd?
            ): RewardedAdLoadCallback {

                // Show-time callbacks can be attached only when reflection found a GAM ad.
                if (gamAd != null) {
                    gamAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
                            // The GAM error message becomes the detail of a generic AdException.
                            externalListener?.onAdFailed(prebidAd, AdException("SDK internal error", gamError.message))
                        }

                        override fun onAdDismissedFullScreenContent() {
                            externalListener?.onAdClosed(prebidAd)
                        }

                        override fun onAdShowedFullScreenContent() {
                            externalListener?.onAdDisplayed(prebidAd)
                        }

                        override fun onAdClicked() {
                            externalListener?.onAdClicked(prebidAd)
                        }
                        // Impressions are not forwarded.
                        override fun onAdImpression() {}
                    }
                }

                return object : RewardedAdLoadCallback() {
                    override fun onAdFailedToLoad(gamError: LoadAdError) {
                        externalListener?.onAdFailed(prebidAd, AdException("SDK internal error", gamError.message))
                    }

                    /**
                     * The GAM ad passed here is not used; the app receives prebidAd.
                     */
                    override fun onAdLoaded(gamAd: RewardedAd) {
                        externalListener?.onAdLoaded(prebidAd)
                    }
                }
            }

            private fun handleAdLoaded(ad: RewardedAdUnit) {
                try {
                    // Building the instance also sets adUnitId on this wrapper.
                    val adInfo = createAdInstance(ad, null, null).apply {
                        sdkType = AdSdk.PREBID
                    }
                    runLoadChain(ad, adInfo, "PrebidRewardedAdapter")
                    // The adapter is taken from the loader and told about the ad view only when
                    // checkAdapter returns false.
                    if (!checkAdapter(loader, AdFormat.REWARDED)) {
                        loader?.let { currentLoader ->
                            adapter = currentLoader.getCallback()
                            adapter?.onAdLoaded(currentLoader.getAdView())
                        }
                    }
                } catch (e: Exception) {
                    // Errors are logged and swallowed, so onAdLoaded still reaches the app.
                    ErrorLogger.log(e)
                }
            }
        }
    }

    override fun getState(): RewardedAdUnitListener {
        return internalAdListener
    }

    private fun loadBidderConfig() {
        bidderConfig = AdapterManager.getDefaultInstance().getAdObject(AdSdk.PREBID, AdFormat.REWARDED) as? RewardedConfig3
    }

    override fun onDismiss2() {
        super.onDismiss2()
        // Refreshing after dismiss means the next load uses the current reflection config.
        loadBidderConfig()
    }

    fun createAdInstance(view: RewardedAdUnit, creativeId: String?, excludedData: Any?): MediatorExtraData {
        val eventHandler = ReflectionHelper.extract(
            RewardedEventHandler::class.java,
            view,
            bidderConfig?.eventConfig?.md
        )
        // Stays null when the event handler cannot be extracted, for example when bidderConfig is
        // missing.
        adUnitId = eventHandler?.let {
            InterstitialAdInspector.getGamAdUnitId(it)
        }
        return MediatorExtraData(AdSdk.PREBID, view, AdFormat.REWARDED, adUnitId)
    }

    override fun setupListeners() {
    }

    override fun attachCallbacks() {
    }

    override fun registerBlockingListener() {
    }
}
