/*
 * Supplies the ad view and the event callback for a Facebook interstitial session, and always
 * returns a null session. When mediation runs through MAX, ADMOST or GRAVITE, the view is the
 * Facebook InterstitialAd pulled out of the ad reference by reflection. Every other mediator gets
 * the raw ad reference back.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.facebook.ads.InterstitialAd

internal class FacebookInterstitialAdapter(private val adNetworkParams: AdNetworkParams) :
    AdSessionBase() {

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createAdView(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> loadFacebookInterstitial()
            else -> adNetworkParams.adRef
        }
    }

    override fun createSession(): AdPair? = null

    override fun createCallback(): FacebookInterstitialAudio {
        return FacebookInterstitialAudio(adNetworkParams)
    }

    /**
     * Reads the Facebook interstitial object out of the ad reference by reflection,
     * or returns null when the Facebook SDK is not present.
     * */
    fun loadFacebookInterstitial(): Any? {
        // Checking for the class first keeps the reference to InterstitialAd below from being
        // resolved when the Facebook SDK is absent.
        if (ClassAvailability.isClassAvailable("com.facebook.ads.InterstitialAd").not()) {
            return null
        }
        val adapter = AdapterManager.getDefaultInstance().getAdObject(AdSdk.FACEBOOK,  AdFormat.INTERSTITIAL) as InterstitialConfig
        return ReflectionHelper.extract(ReflectionId.FACEBOOK_INTERSTITIAL_OBJECT, InterstitialAd::class.java, adNetworkParams.adRef, adapter.maxAdView.md)
    }
}
