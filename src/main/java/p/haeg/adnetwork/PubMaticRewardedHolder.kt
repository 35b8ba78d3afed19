/*
 * Keeps weak references to an OpenWrap rewarded ad, a GAM RewardedAd and the publisher listener,
 * and bridges GAM callbacks to that listener. resolveLoadCallback works only while all three
 * referents are alive. It may attach a full-screen callback to the GAM ad, then returns a load
 * callback that turns GAM load events into listener calls. clearRefs drops the referents and the
 * stored callbacks, so later resolves return null.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.rewardedad.POBRewardedAd
import java.lang.ref.WeakReference

class PubMaticRewardedHolder(
    openWrapDFPAd: POBRewardedAd,
    gamRewardedAd: RewardedAd?,
    publisherAdListener: POBRewardedAd.POBRewardedAdListener?
) {
    private var openWrapRef: WeakReference<POBRewardedAd>? = WeakReference(openWrapDFPAd)
    /**
     * A null GAM ad is still wrapped, and get() then yields null.
     */
    private var gamAdRef: WeakReference<RewardedAd>? = WeakReference(gamRewardedAd)
    private var listenerRef: WeakReference<POBRewardedAd.POBRewardedAdListener>? =
        WeakReference(publisherAdListener)

    private var loadCallback: RewardedAdLoadCallback? = null
    private var fullScreenCallback: FullScreenContentCallback? = null

    /**
     * Returns null when any of the three referents has been collected or cleared.
     */
    fun resolveLoadCallback(): RewardedAdLoadCallback? {
        val openWrapDFPAd = openWrapRef?.get()
        val gamAd = gamAdRef?.get()
        val publisherAdListener = listenerRef?.get()

        return attachCallbacks(openWrapDFPAd, gamAd, publisherAdListener)
    }

    private fun attachFullScreenCallback(
        openWrapDFPAd: POBRewardedAd,
        gamAd: RewardedAd?,
        publisherAdListener: POBRewardedAd.POBRewardedAdListener?
    ) {
        // A callback is installed only when reflection finds no FullScreenContentCallback on the
        // OpenWrap ad. Otherwise the GAM ad's callback is left untouched.
        if (ReflectionHelper.extract(
                ReflectionId.UNCACHEABLE, FullScreenContentCallback::class.java, openWrapDFPAd, 4
            ) == null
        ) {
            gamAd ?: return
            // The callback is also kept in a field so clearRefs can drop the holder's reference.
            fullScreenCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    publisherAdListener?.onAdClicked(openWrapDFPAd)
                }

                override fun onAdDismissedFullScreenContent() {
                    publisherAdListener?.onAdClosed(openWrapDFPAd)
                }

                override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
                    // The GAM error's code and message are copied into a POBError for the
                    // publisher.
                    publisherAdListener?.onAdFailedToShow(
                        openWrapDFPAd, POBError(
                            gamError.code, gamError.message
                        )
                    )
                }

                override fun onAdImpression() {
                    publisherAdListener?.onAdImpression(openWrapDFPAd)
                }

                override fun onAdShowedFullScreenContent() {
                    publisherAdListener?.onAdOpened(openWrapDFPAd)
                }
            }
            gamAd.fullScreenContentCallback = fullScreenCallback
        }
    }

    private fun attachCallbacks(
        openWrapDFPAd: POBRewardedAd?,
        gamAd: RewardedAd?,
        publisherAdListener: POBRewardedAd.POBRewardedAdListener?
    ): RewardedAdLoadCallback? {
        // Any missing referent stops here, before anything is attached.
        openWrapDFPAd ?: return null
        gamAd ?: return null
        publisherAdListener ?: return null
        // The full-screen callback is attached before the load callback is built.
        attachFullScreenCallback(openWrapDFPAd, gamAd, publisherAdListener)
        return createLoadCallback(openWrapDFPAd, publisherAdListener)
    }

    private fun createLoadCallback(
        openWrapDFPAd: POBRewardedAd, publisherAdListener: POBRewardedAd.POBRewardedAdListener?
    ): RewardedAdLoadCallback? {
        // A load callback found on the OpenWrap ad by reflection is returned as is. Only the newly
        // built fallback is stored in loadCallback.
        return ReflectionHelper.extract(
            RewardedAdLoadCallback::class.java, openWrapDFPAd, 1
        ) ?: object : RewardedAdLoadCallback() {
            override fun onAdLoaded(gamAd: RewardedAd) {
                publisherAdListener?.onAdReceived(openWrapDFPAd)
            }

            override fun onAdFailedToLoad(gamError: LoadAdError) {
                publisherAdListener?.onAdFailedToLoad(
                    openWrapDFPAd, POBError(
                        gamError.code, gamError.message
                    )
                )
            }
        }.also { loadCallback = it }
    }

    /**
     * The WeakReference objects stay, but their referents are gone. Callbacks already set on the
     * GAM ad are not detached.
     */
    fun clearRefs() {
        openWrapRef?.clear()
        gamAdRef?.clear()
        listenerRef?.clear()

        loadCallback = null
        fullScreenCallback = null
    }
}
