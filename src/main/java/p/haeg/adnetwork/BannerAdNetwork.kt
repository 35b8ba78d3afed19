/*
 * Runs a banner ad session built from AdNetworkParams. The callback comes from a fresh
 * AdNetworkFactory adapter, the ad view is chosen by the mediation SDK, and no session object is
 * created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class BannerAdNetwork(val networkParams: AdNetworkParams) : AdSessionBase() {
    override val params: AdNetworkParams
        get() = networkParams

    override fun createCallback(): AdEventListener2 {
        return AdNetworkFactory().createAdapter(params)
    }

    override fun createAdView(): Any? {
        val configAdNetworks = params.mediatorExtraData
        // For MAX, AdMob and GAM mediation, the reference is wrapped through VungleBaseAdProvider
        // using the Vungle banner reflection id. Any other SDK gets the raw adRef back.
        return when (configAdNetworks.adSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM ->
                VungleBaseAdProvider.createBaseAd(params.adRef, AdFormat.BANNER, ReflectionId.VUNGLE_BANNER_OBJECT)

            else -> params.adRef
        }
    }

    override fun createSession(): Nothing? {
        return null
    }
}
