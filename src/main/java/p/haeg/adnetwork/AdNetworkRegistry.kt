/*
 * Holds, per ad format, a map from ad network to a value of type T, filled from default flow rules
 * at construction and on refresh, and answers lookup and eligibility questions. Only interstitial
 * and rewarded formats have maps and loaded flags; any other format yields null or false.
 * Subclasses supply the four format and network checks that isEligible chains in a fixed order.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean

abstract class AdNetworkRegistry<T> : FlowRuleSource<T> {

    /**
     * Null until initMaps runs, and stays null if loadSdkMap returns null; getCachedAd then
     * returns null for this format.
     */
    var interstitialSdks: Map<AdSdk, T>? = null
    var rewardedSdks: Map<AdSdk, T>? = null
    /**
     * Neither loaded flag is set anywhere in this class; isLoaded only reads them.
     */
    var interstitialLoaded = AtomicBoolean(false)
    var rewardedLoaded = AtomicBoolean(false)
    val gson: Gson = Gson()

    abstract fun isNetworkAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean
    abstract fun isNetworkReady(adFormat: AdFormat, adNetwork: AdSdk): Boolean
    abstract fun isFormatBlocked(adFormat: AdFormat): Boolean
    abstract fun isFormatEnabled(adFormat: AdFormat): Boolean

    /**
     * Does the same two steps, in the same order, as refresh.
     */
    init {
        reset()
        initMaps()
    }

    fun getCachedAd(adFormat: AdFormat, adNetwork: AdSdk): T? {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> interstitialSdks?.get(adNetwork)
            AdFormat.REWARDED -> rewardedSdks?.get(adNetwork)
            else -> null
        }
    }

    /**
     * Checks stop at the first failure, so a blocked format never reaches isFormatEnabled or
     * either network check; true only when all four pass.
     */
    fun isEligible(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        if (isFormatBlocked(adFormat)) return false
        if (!isFormatEnabled(adFormat)) return false
        if (!isNetworkAllowed(adFormat, adNetwork)) return false
        if (!isNetworkReady(adFormat, adNetwork)) return false

        return true
    }

    fun getInterstitialSdkList(): List<AdSdk> = getAllSdks()

    fun getRewardedSdkList(): List<AdSdk> = getAllSdks()

    fun loadSdkMap(adFormat: AdFormat): Map<AdSdk, T>? = with(FlowRuleSource.FlowRuleResolver) {
        resolveDefaultRules(adFormat)
    }

    fun isLoaded(adFormat: AdFormat): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> interstitialLoaded.get()
            AdFormat.REWARDED -> rewardedLoaded.get()
            else -> false
        }
    }

    fun refresh() {
        reset()
        initMaps()
    }

    fun initMaps() {
        interstitialSdks = loadSdkMap(AdFormat.INTERSTITIAL)
        rewardedSdks = loadSdkMap(AdFormat.REWARDED)
    }

    /**
     * Either branch yields the same 19-entry list from getAllSdks, so the result does not depend
     * on adFormat.
     */
    fun getSdkList(adFormat: AdFormat): List<AdSdk> {
        return if (adFormat == AdFormat.INTERSTITIAL) getRewardedSdkList() else getInterstitialSdkList()
    }

    /**
     * Builds a new list on each call.
     */
    fun getAllSdks(): List<AdSdk> {
        return listOf(
            AdSdk.ADCOLONY,
            AdSdk.ADMOB,
            AdSdk.APPLOVIN,
            AdSdk.BID_MACHINE,
            AdSdk.BIGO_ADS,
            AdSdk.CHARTBOOST,
            AdSdk.FACEBOOK,
            AdSdk.FYBER,
            AdSdk.GAM,
            AdSdk.INMOBI,
            AdSdk.IRONSOURCE,
            AdSdk.MINTEGRAL,
            AdSdk.MOLOCO,
            AdSdk.MYTARGET,
            AdSdk.PANGLE,
            AdSdk.PREBID,
            AdSdk.UNITY,
            AdSdk.VUNGLE,
            AdSdk.YANDEX
        )
    }
}
