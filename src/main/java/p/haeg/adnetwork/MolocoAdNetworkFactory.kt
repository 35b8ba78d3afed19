/*
 * Builds a Moloco interstitial event adapter. It wraps either the live ad object, or the ad
 * reference together with the registered Moloco interstitial adapter object, in a holder. It
 * stores that holder on the params, then picks the VAST or the default adapter from the holder's
 * ref type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MolocoAdNetworkFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val adData = if (adNetworkParams.isActive) {
            WeakAdViewHolder().apply {
                setAdView(WeakReference<Any>(adNetworkParams.adObject))
            }
        } else MarkupAdMarkupHolder(
                AdapterManager.getDefaultInstance().getAdObject(AdSdk.MOLOCO, AdFormat.INTERSTITIAL) as? MolocoInterstitialAdapter,
                ReflectionId.MOLOCO_INTERSTITIAL_DATA
            ).apply {
                setAdView(WeakReference<Any>(adNetworkParams.adRef))
            }

        adNetworkParams.adViewHolder = adData

        return when (adData.refType) {
            AdDataType.VAST -> {MolocoInterstitialAdapter3(adNetworkParams)}
            else -> {MolocoInterstitialAdapter2(adNetworkParams)}
        }
    }
}
