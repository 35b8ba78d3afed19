package com.mibefen.sdk.engine

import android.content.Context
import com.mibefen.sdk.adapter.AdQualityAdapterManager
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.ConfigurationStore
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import p.haeg.adnetwork.AHConfig
import p.haeg.adnetwork.AdLifecycleHandler
import p.haeg.adnetwork.AdRequestManager
import p.haeg.adnetwork.BannerAdCreator
import p.haeg.adnetwork.ErrorLogger
import p.haeg.adnetwork.InterstitialAdCreator
import p.haeg.adnetwork.MediationParams
import p.haeg.adnetwork.RewardedAdCreator
import p.haeg.adnetwork.RewardedInterstitialAdCreator
import p.haeg.adnetwork.GlobalParams
import p.haeg.adnetwork.MibeFenInternal
import p.haeg.adnetwork.SharedPrefs
import java.lang.ref.WeakReference

/** The SDK's entry point for the app: start it, hand it ads to watch, read its verdicts. */
object MibeFen {
    /**
     * Held weakly and set to the application context, so this object never keeps an activity
     * alive. getContext is null before initialize.
     */
    private var contextRef: WeakReference<Context>? = null

    @JvmStatic
    fun getContext(): Context? = contextRef?.get()

    /**
     * Starts the SDK for this app with its account key and settings; the listener hears when the
     * config is loaded. The key goes with the block-list request, which the server refuses (403)
     * for an unknown key.
     */
    @JvmStatic
    fun initialize(context: Context, apiKey: String, configuration: AHSdkConfiguration, listener: OnMibeFenInitializationCompleteListener?) {
        // Keeps the application context rather than the one passed in, which may be an activity.
        val appContext = context.applicationContext
        contextRef = WeakReference(appContext)
        SharedPrefs.getInstance(appContext)
        // The key is set before the release below and before the start, so the next block-list
        // request is built with this key.
        GlobalParams.apiKey = apiKey
        // The block-list request is built once with the key, so a new start builds it again.
        AHConfig.blockListConfig.release()
        // The configuration is stored and handed to the internals before the SDK starts.
        ConfigurationStore.store(configuration)
        MibeFenInternal.setSdkConfiguration(configuration)
        AdRequestManager.getInstance().initProvider(appContext)
        // Called last, with the start time, once the key, config and request provider are in
        // place. The listener may be null.
        MibeFenInternal.initializeSdk(System.currentTimeMillis(), listener)
    }

    /**
     * Hands an ad and its listener to the SDK: the format's handler is built and kept, and the
     * wrapping listener it gives is returned for the app to install (null when it can't be built).
     */
    @JvmStatic
    fun <T> addBannerView(adSdk: AdSdk, ad: Any, listener: Any?, ahListener: AHListener?): T? =
        addAd(AdFormat.BANNER, ad, MediationParams(adSdk, ad, null, listener, ahListener, null)) { BannerAdCreator.createBannerAd(it) }

    /**
     * Same as addBannerView, for an interstitial. T is whatever the caller expects.
     */
    @JvmStatic
    fun <T> addInterstitial(adSdk: AdSdk, ad: Any, listener: Any?, ahListener: AHListener?): T? =
        addAd(AdFormat.INTERSTITIAL, ad, MediationParams(adSdk, ad, null, listener, ahListener, null)) { InterstitialAdCreator.createInterstitialAd(it) }

    @JvmStatic
    fun <T> addRewardedAd(adSdk: AdSdk, ad: Any, listener: Any?, ahListener: AHListener?): T? =
        addAd(AdFormat.REWARDED, ad, MediationParams(adSdk, ad, null, listener, ahListener, null)) { RewardedAdCreator.createRewardedAd(it) }

    @JvmStatic
    fun <T> addRewardedInterstitialAd(adSdk: AdSdk, ad: Any, listener: Any?, ahListener: AHListener?): T? =
        addAd(AdFormat.REWARDED_INTERSTITIAL, ad, MediationParams(adSdk, ad, null, listener, ahListener, null)) { RewardedInterstitialAdCreator.create(it) }

    /**
     * Any exception while building or storing the handler is logged and gives null, so the app's
     * own ad flow goes on. The ad is stored only when a handler was built.
     */
    private fun <T> addAd(adFormat: AdFormat, ad: Any, params: MediationParams, create: (MediationParams) -> AdLifecycleHandler?): T? {
        return try {
            val handler = create(params) ?: return null
            MibeFenInternal.adStore.putAd(adFormat, ad, handler)
            // adData is the wrapper the handler made. The cast to T is unchecked, so a wrong T
            // fails where the caller uses it, not here.
            @Suppress("UNCHECKED_CAST")
            handler.adData as T?
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            null
        }
    }

    /**
     * Removal is keyed by the ad object and its format, and a null ad is passed on as it is.
     */
    @JvmStatic
    fun removeBannerView(ad: Any?) = MibeFenInternal.removeAd(ad, AdFormat.BANNER)

    @JvmStatic
    fun removeInterstitial(ad: Any?) = MibeFenInternal.removeAd(ad, AdFormat.INTERSTITIAL)

    @JvmStatic
    fun removeRewardedAd(ad: Any?) = MibeFenInternal.removeAd(ad, AdFormat.REWARDED)

    @JvmStatic
    fun removeRewardedInterstitialAd(ad: Any?) = MibeFenInternal.removeAd(ad, AdFormat.REWARDED_INTERSTITIAL)

    /**
     * The ad must be the object given to addInterstitial, since the lookup is made under
     * INTERSTITIAL.
     */
    @JvmStatic
    fun getInterstitialResult(ad: Any?): AdResult = MibeFenInternal.getAdResult(ad, AdFormat.INTERSTITIAL)

    /** Marks the SDK as used by a mediation directly and returns the manager that holds its ads. */
    @JvmStatic
    fun useAsDirectMediation(): AdQualityAdapterManager? =
        MibeFenInternal.adQualityManager.also { it.setMediationIntegrated(true) }
}
