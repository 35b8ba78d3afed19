/*
 * Session for AppLovin interstitials. Callbacks come from ApplovinInterstitialFactory,
 * createSession returns null, and createAdView chooses the object to inspect by mediation SDK.
 * Under AdMost, Gravite or AdMob, that object is the AppLovin object taken from Google's mediation
 * adapter or the AppLovinSdk instance. Under LevelPlay or IronSource, it is an interstitial
 * listener found by reflection and cached by bid id. Otherwise it is the raw adRef.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

class AppLovinInterstitialFlow(adNetworkParams: AdNetworkParams) : AdSessionBase() {
    override val params = adNetworkParams
    override fun createCallback() = ApplovinInterstitialFactory().createAdapter(params)

    override fun createSession() = null

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.ADMOST, AdSdk.GRAVITE, AdSdk.ADMOB -> getAdMobAdapterObject()
            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> getLevelPlayAdObject()

            else -> params.adRef
        }
    }

    /**
     * A key naming AppLovinMediationAdapter yields null when that class is not on the classpath.
     * The AppLovinSdk fallback also needs a non-null context. Without a config, md falls back to
     * 7.
     */
    private fun getAdMobAdapterObject(): Any? {
        if (!params.adNetworkKey.isNullOrEmpty() && params.adNetworkKey!!.contains("AppLovinMediationAdapter")) {
            if (ClassAvailability.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) return ReflectionHelper.extract(
                ReflectionId.APPLOVIN_INTERSTITIAL_OBJECT_FROM_GOOGLE_MEDIATION,
                AppLovinMediationAdapter::class.java,
                params.adRef,
                (getConfig()?.genericAdapterConfig?.md ?: 7))
        } else if (ClassAvailability.isClassAvailable("com.applovin.sdk.AppLovinSdk") &&
            MibeFen.getContext() != null
        ) return AppLovinSdk.getInstance(MibeFen.getContext())
        return null
    }

    /**
     * A cache hit for the current bidId returns before any reflection. A failed search or a
     * listener field that is not a map yields null. An empty map or a null bidId yields adRef.
     */
    private fun getLevelPlayAdObject(): Any? {
        // listener cached for this bid id by an earlier lookup
        AdSessionBase.extras?.takeIf { it.isNotEmpty() }
            ?.get(params.mediatorExtraData.bidId)
            ?.let { return it }
        return params.adRef
            ?.let { adRef ->
                ReflectionHelper.search(adRef, getConfig()?.landingPageAdapterConfig?.md ?: 10) { it.javaClass.name.contains("AppLovin") }
                    ?.let { reflectionValue ->
                        (ReflectionHelper.getValue(
                            "mZoneIdToAppLovinInterstitialListener",
                            reflectionValue.first,
                            0
                        ) as? Map<*, *>)?.let { listenerMap ->
                            listenerMap.values.firstOrNull()?.let { appLovinInterstitialListener ->
                                params.mediatorExtraData.bidId?.let {
                                    // This replaces the whole cache, so only the latest bid id
                                    // stays cached. The first listener in the map is taken,
                                    // whatever its zone.
                                    AdSessionBase.extras =
                                        mapOf(it to appLovinInterstitialListener)
                                    appLovinInterstitialListener
                                }
                            } ?: params.adRef
                        }
                    }
            }

    }

    private fun getConfig(): AdNetworkConfig11? =
        AdapterManager.getDefaultInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL)
            .takeIf { it is AdNetworkConfig11 } as? AdNetworkConfig11?
}
