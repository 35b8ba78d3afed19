/*
 * Supplies the ad object for AppLovin rewarded ads and picks the route by mediator SDK. One route
 * reads it through the Google mediation adapter or falls back to the AppLovin SDK instance.
 * Another follows the LevelPlay smash listener to its adapter's listener map. Any other SDK gets
 * the raw ad reference. createSession always returns null, and createCallback builds a new adapter
 * from AppLovinRewardedFactory on each call. Each reflection route first checks ClassAvailability
 * and returns null as soon as a step finds nothing.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

class AppLovinRewardedAdNetwork(private val adNetworkParams: AdNetworkParams) :
    AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createSession(): AdPair? {
        return null
    }

    override fun createCallback(): AdEventListener2? {
        return AppLovinRewardedFactory().createAdapter(adNetworkParams)
    }

    override fun createAdView(): Any? {
        // ADMOB, GAM, ADMOST and GRAVITE share the adapter route, IRONSOURCE and LEVELPLAY share
        // the listener route, and anything else returns adRef unchanged.
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getApplovinSdkObject()
            }

            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> {
                getIronSourceListener()
            }

            else -> adNetworkParams.adRef
        }
    }

    private fun getApplovinSdkObject(): Any? {
        // The object is read out of adRef only when the network key names the mediation adapter
        // and that class is present; md comes from the stored interstitial config, or DEFAULT_MD
        // when there is none.
        if (adNetworkParams.adNetworkKey.contains("AppLovinMediationAdapter") &&
            ClassAvailability.isClassAvailable(TYPE)
        ) {
            return ReflectionHelper.extract(
                AppLovinMediationAdapter::class.java,
                adNetworkParams.adRef,
                getInterstitialAdConfig()?.genericAdapterConfig?.md ?: DEFAULT_MD
            )
        }
        // The SDK instance needs a non-null context, so without one the method returns null.
        if (ClassAvailability.isClassAvailable(APPLOVIN_TYPE) && MibeFen.getContext() != null) {
            return AppLovinSdk.getInstance(MibeFen.getContext())
        }
        return null
    }

    // Reaches the AppLovin listener through the LevelPlay smash listener and its adapter
    private fun getIronSourceListener(): Any? {
        return if (ClassAvailability.isClassAvailable(IS_TYPE)) {
            // A null at any link of this chain makes the whole method return null.
            val listener = getPropertyFromAd(
                LevelPlayAdResolver.getOrCreateCachedAdObject(),
                "mZoneIdToRewardedVideoSmashListener"
            ) ?: return null
            val smash = LevelPlayAdResolver.getWeakReferenced(listener)
            val adapter =
                ReflectionHelper.extract(BaseAdAdapter::class.java, smash, 0) ?: return null
            getPropertyFromAd(adapter, "mZoneIdToAppLovinRewardedVideoListener")
        } else null
    }

    /**
     * The as? cast gives null both when nothing is stored and when the stored object has another
     * type.
     */
    private fun getInterstitialAdConfig(): InterstitialConfig7? {
        return AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL) as? InterstitialConfig7
    }

    /**
     * Yields null unless ad is non-null with a class name containing AppLovin and the property
     * holds a Map; the result is that map's entry for the mediator's bidId.
     */
    private fun getPropertyFromAd(ad: Any?, propertyName: String): Any? {
        // Depth 0: the object itself must be the AppLovin one.
        return (ad ?: return null).takeIf { it.javaClass.name.contains("AppLovin") }?.let {
            (ReflectionHelper.getValue(propertyName, it, 0) as? Map<*, *>)
                ?.get(adNetworkParams.mediatorExtraData.bidId)
        }
    }

    private companion object {
        private const val TYPE = "com.google.ads.mediation.applovin.AppLovinMediationAdapter"
        private const val APPLOVIN_TYPE = "com.applovin.sdk.AppLovinSdk"
        private const val IS_TYPE =
            "com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter"
        private const val DEFAULT_MD = 7
    }

}
