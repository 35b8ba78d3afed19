/*
 * Builds the listener for an ad from its params. It picks a metadata extractor by whether the
 * params are active, points the extractor at the ad object or the ad reference, and then either
 * stores the extractor's variant as the params' lifecycle or picks an adapter by the extractor's
 * ref type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkAdapterFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2? {
        val adData: AdMetaDataExtractor<Any> = when {
            adNetworkParams.isActive -> AdData2(AdFormat.REWARDED)
            else -> UnityRewardedAdapter2(adNetworkParams.mediatorExtraData.adSdk)
        }
        adData.setAdView(
            WeakReference(
                when {
                    adNetworkParams.isActive -> adNetworkParams.adObject
                    else -> adNetworkParams.adRef
                }
            )
        )
        // A non-null variant ends creation here: it is stored as adLifecycle and the caller gets
        // null instead of an adapter.
        adData.adVariant?.let { adNetworkParams.adLifecycle = it; return null }

        adNetworkParams.adViewHolder = adData
        return when (adData.refType) {
            // UNKNOWN falls back to the same adapter as MRAID.
            AdDataType.MRAID, AdDataType.UNKNOWN -> MraidAdAdapter(adNetworkParams)
            AdDataType.JSON -> UnityRewardedNetwork(adNetworkParams)
            AdDataType.VAST -> UnityRewardedAdNetwork(adNetworkParams)
        }
    }
}
