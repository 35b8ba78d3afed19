/*
 * Bridges a GAM interstitial's load and full-screen callbacks to a publisher's OpenWrap
 * interstitial listener. The OpenWrap interstitial, the GAM ad and the listener are held only
 * through weak references. getLoadCallback reads all three, and only when every one is still
 * reachable does it first attach a content callback to the GAM ad and then return a load callback.
 * For each callback, reflection first looks for an existing one inside the OpenWrap object. Only
 * when none is found is a local adapter built, which forwards GAM events to the listener and turns
 * GAM errors into a POBError with the same code and message. Adapters built here are kept in
 * fields until clearReferences, after which getLoadCallback returns null.
 */
package p.haeg.adnetwork

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial.POBInterstitialListener
import java.lang.ref.WeakReference

internal class InterstitialCallbackHolder(
    openWrapDFPAd: POBInterstitial,
    gamInterstitialAd: AdManagerInterstitialAd?,
    publisherAdListener: POBInterstitialListener?,
) {
    private var interstitialRef: WeakReference<POBInterstitial>? = WeakReference(openWrapDFPAd)
    private var gamAdRef: WeakReference<AdManagerInterstitialAd>? = WeakReference(gamInterstitialAd)
    private var listenerRef: WeakReference<POBInterstitialListener>? =
        WeakReference(publisherAdListener)

    private var loadCallback: AdManagerInterstitialAdLoadCallback? = null
    private var contentCallback: FullScreenContentCallback? = null

    /**
     * The weak references are resolved afresh on every call. When reflection finds no existing
     * callbacks, each call builds and binds new adapters.
     */
    fun getLoadCallback(): AdManagerInterstitialAdLoadCallback? =
        createLoadCallback(
            interstitialRef?.get(),
            gamAdRef?.get(),
            listenerRef?.get()
        )

    private fun createLoadCallback(
        openWrapDFPAd: POBInterstitial?,
        gamAd: AdManagerInterstitialAd?,
        publisherAdListener: POBInterstitialListener?
    ) = if (openWrapDFPAd != null && gamAd != null && publisherAdListener != null) {
        bindContentCallback(openWrapDFPAd, gamAd, publisherAdListener)
        createLoadCallbackFor(openWrapDFPAd, publisherAdListener)
    } else null


    /**
     * Reflection, with the numeric argument 1, looks for an AdManagerInterstitialAdLoadCallback
     * inside the OpenWrap interstitial and returns it unchanged. Only when none is found is a
     * GamLoadCallback built and stored in loadCallback.
     */
    private fun createLoadCallbackFor(
        openWrapDFPAd: POBInterstitial,
        publisherAdListener: POBInterstitialListener?
    ) = ReflectionHelper.extract<AdManagerInterstitialAdLoadCallback>(
        ReflectionId.UNCACHEABLE, AdManagerInterstitialAdLoadCallback::class.java, openWrapDFPAd, 1
    ) ?: run {
        GamLoadCallback(publisherAdListener, openWrapDFPAd).apply {
            loadCallback = this
        }
    }

    private fun bindContentCallback(
        openWrapDFPAd: POBInterstitial,
        gamAd: AdManagerInterstitialAd?,
        publisherAdListener: POBInterstitialListener?
    ) {
        val contentCallback = ReflectionHelper.extract<FullScreenContentCallback>(
            ReflectionId.UNCACHEABLE,
            FullScreenContentCallback::class.java,
            openWrapDFPAd, 4
        )

        // A content callback found inside the OpenWrap object is left in place, and the GAM ad is
        // then not touched. On the only call path gamAd is non-null, so this test also covers the
        // !! below.
        val needCreateCallback = contentCallback == null && gamAd != null

        if (needCreateCallback) {
            GamContentCallback(publisherAdListener, openWrapDFPAd).apply {
                gamAd!!.fullScreenContentCallback = this
                this@InterstitialCallbackHolder.contentCallback = this
            }
        }
    }

    /**
     * Success becomes onAdReceived, and failure becomes onAdFailedToLoad with a POBError. With a
     * null listener both methods do nothing and return Unit.
     */
    private class GamLoadCallback(
        private val listener: POBInterstitialListener?,
        private val interstitial: POBInterstitial
    ) : AdManagerInterstitialAdLoadCallback() {

        override fun onAdLoaded(gamAd: AdManagerInterstitialAd) =
            listener?.onAdReceived(interstitial) ?: Unit

        override fun onAdFailedToLoad(gamError: LoadAdError) =
            listener?.onAdFailedToLoad(
                interstitial,
                POBError(gamError.code, gamError.message)
            ) ?: Unit
    }

    /**
     * Maps clicked to onAdClicked, dismissed to onAdClosed, failed-to-show to onAdFailedToShow,
     * impression to onAdImpression and showed to onAdOpened. With a null listener every event is
     * dropped.
     */
    private class GamContentCallback(
        private val listener: POBInterstitialListener?,
        private val interstitial: POBInterstitial
    ) :
        FullScreenContentCallback() {
        override fun onAdClicked() = listener?.onAdClicked(interstitial) ?: Unit
        override fun onAdDismissedFullScreenContent() =
            listener?.onAdClosed(interstitial) ?: Unit

        override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
            listener?.onAdFailedToShow(
                interstitial,
                POBError(gamError.code, gamError.message)
            ) ?: Unit
        }

        override fun onAdImpression() = listener?.onAdImpression(interstitial) ?: Unit
        override fun onAdShowedFullScreenContent() = listener?.onAdOpened(interstitial) ?: Unit
    }

    /**
     * Clearing the references rather than nulling the fields makes later getLoadCallback calls see
     * null referents and return null. A content callback already set on the GAM ad stays set
     * there.
     */
    fun clearReferences() {
        interstitialRef?.clear()
        gamAdRef?.clear()
        listenerRef?.clear()
        loadCallback = null
        contentCallback = null
    }
}
