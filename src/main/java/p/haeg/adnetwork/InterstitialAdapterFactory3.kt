/*
 * Builds the MYTARGET interstitial adapter, choosing MyTargetAdNetwork or
 * MyTargetInterstitialAdapter2 by whether the metadata extractor reports a JSON type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class InterstitialAdapterFactory3 : AdapterFactory {
   override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {

        // If the registered ad object is missing or of another type, the safe cast passes null
        // instead of throwing.
        val targetMetaDataExtractor = MyTargetMetaDataExtractor(
            AdFormat.INTERSTITIAL, AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.MYTARGET, AdFormat.INTERSTITIAL
            ) as? InterstitialConfig6
        )
        // Held weakly, so the extractor does not keep the ad reachable.
        targetMetaDataExtractor.setAdView(WeakReference(adNetworkParams.adRef))
        adNetworkParams.adViewHolder = targetMetaDataExtractor
        targetMetaDataExtractor.let {
            return if (it.isJsonType()) {
                MyTargetAdNetwork(adNetworkParams)
            } else {
                MyTargetInterstitialAdapter2(adNetworkParams)
            }
        }
    }
}
