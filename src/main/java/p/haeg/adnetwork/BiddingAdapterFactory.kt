/*
 * Builds the interstitial event listener after choosing a data holder: an AdMobInterstitialAd over
 * adObject when the params are active, otherwise a SCAR provider over adRef.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BiddingAdapterFactory : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val adData = if (adNetworkParams.isActive) {
            AdMobInterstitialAd(adNetworkParams.mediatorExtraData.adSdk).apply {
                setAdView(WeakReference<Any>(adNetworkParams.adObject))
            }
        } else {
            ScarAdObjectProvider(
                adNetworkParams.mediatorExtraData.adSdk,
                AdFormat.INTERSTITIAL,
                ReflectionId.INTERSTITIAL,
                adNetworkParams.adLifecycle
            ).apply {
                setAdView(WeakReference<Any>(adNetworkParams.adRef))
            }
        }
        // Set before the listener is built, so the holder is already on the params that
        // AdMobInterstitialExoAd receives.
        adNetworkParams.adViewHolder = adData

        // Every markup type is watched by the same adapter.
        return when (adData.refType) {
            else -> {
                AdMobInterstitialExoAd(adNetworkParams)
            }
        }
    }
}
