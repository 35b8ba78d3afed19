package com.mibefen.sdk.engine

import android.content.Context
import com.mibefen.sdk.adapter.AdQualityAdapterManager
import com.mibefen.sdk.engine.adformat.AdFormat
import p.haeg.adnetwork.MibeFenInternal
import java.lang.ref.WeakReference

/** The SDK's entry point for the app: start it, hand it ads to watch, read its verdicts. */
object MibeFen {
    private var contextRef: WeakReference<Context>? = null

    @JvmStatic
    fun getContext(): Context? = contextRef?.get()

    @JvmStatic
    fun removeBannerView(ad: Any?) = MibeFenInternal.removeAd(ad, AdFormat.BANNER)

    @JvmStatic
    fun removeInterstitial(ad: Any?) = MibeFenInternal.removeAd(ad, AdFormat.INTERSTITIAL)

    @JvmStatic
    fun removeRewardedAd(ad: Any?) = MibeFenInternal.removeAd(ad, AdFormat.REWARDED)

    @JvmStatic
    fun removeRewardedInterstitialAd(ad: Any?) = MibeFenInternal.removeAd(ad, AdFormat.REWARDED_INTERSTITIAL)

    @JvmStatic
    fun getInterstitialResult(ad: Any?): AdResult = MibeFenInternal.getAdResult(ad, AdFormat.INTERSTITIAL)

    /** Marks the SDK as used by a mediation directly and returns the manager that holds its ads. */
    @JvmStatic
    fun useAsDirectMediation(): AdQualityAdapterManager? =
        MibeFenInternal.adQualityManager.also { it.setMediationIntegrated(true) }
}
