/*
 * Supplies the ad object for a myTarget interstitial session. For ads mediated by MAX, AdMob, GAM,
 * AdMost or Gravite, it extracts the myTarget BaseAd from params.adRef by reflection. For any
 * other SDK it uses adRef itself. Callbacks come from InterstitialAdapterFactory3, and no session
 * object is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetInterstitialAdapter(override val params: AdNetworkParams) :
    AdSessionBase() {

    override fun createAdView(): Any? {
        return when (params.mediatorExtraData.adSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                createMyTargetInterstitial()
            }

            else -> {
                params.adRef
            }
        }
    }

    private fun createMyTargetInterstitial(): Any? {
        if (ClassAvailability.isClassAvailable("com.my.target.common.BaseAd")) {
            val adSdkConfig = AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.MYTARGET, AdFormat.INTERSTITIAL) as? InterstitialConfig6 ?: return null
            return ReflectionHelper.extract(
                ReflectionId.MYTARGET_INTERSTITIAL_OBJECT,
                BaseAd::class.java,
                params.adRef,
                adSdkConfig.obj.md
            )
        }
        return null
    }

    override fun createCallback(): AdEventListener2? {
        return InterstitialAdapterFactory3().createAdapter(params)
    }

    override fun createSession(): Nothing? {
        return null
    }
}
