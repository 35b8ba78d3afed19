/*
 * Builds the event listener for a Bigo interstitial. It first picks an ad data holder, depending
 * on whether the params are active, and stores that holder in the params. It then chooses the
 * adapter class by the data type the holder reports. The format is always INTERSTITIAL, whatever
 * the params carry.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class BigoAdNetworkFactory : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val baseAdFormat = AdFormat.INTERSTITIAL
        val data = AdapterManager.getDefaultInstance()
            .getAdObject(
                AdSdk.BIGO_ADS,
                baseAdFormat
            ) as InterstitialSecondaryConfig

        // Active params feed adObject to a generic holder; inactive ones feed adRef to a Bigo
        // holder that knows the VAST and MRAID reflection IDs.
        val adapter = if (adNetworkParams.isActive) {
            MediatedAdContent(baseAdFormat, data).apply {
                setAdView(WeakReference(adNetworkParams.adObject))
            }
        } else {
            BigoAdDataHolder(
                baseAdFormat,
                data,
                BigoRefIdParams(
                    ReflectionId.BIGO_INTERSTITIAL_VAST_DATA,
                    ReflectionId.BIGO_INTERSTITIAL_MRAID_DATA
                )
            ).apply {
                setAdView(WeakReference(adNetworkParams.adRef))
            }
        }
        // The holder is stored before the adapter is built, so the adapter receives params that
        // already carry it.
        adNetworkParams.adViewHolder = adapter

        // VAST and JSON get their own adapters; every other type, MRAID included, uses
        // BigoInterstitialAdapter.
        return when (adapter.refType) {
            AdDataType.VAST -> BigoInterstitialAdapter2(adNetworkParams)
            AdDataType.JSON -> JsonNetworkAdapter(adNetworkParams)
            else -> BigoInterstitialAdapter(adNetworkParams)
        }
    }
}
