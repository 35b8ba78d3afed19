/*
 * Builds the Moloco rewarded event adapter. An active request wraps its ad object in a weak
 * holder. Otherwise the ad reference goes into a markup holder backed by the Moloco rewarded
 * config. The holder is stored on the params, and its data type then picks the adapter class.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedAdapterFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val responseData = if (adNetworkParams.isActive) {
            WeakAdViewHolder().apply {
                setAdView(WeakReference(adNetworkParams.adObject))
            }
        } else {
            (AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.MOLOCO, AdFormat.REWARDED) as? MolocoRewardedConfig)
                .let {
                    MarkupAdMarkupHolder(
                        it,
                        ReflectionId.MOLOCO_REWARDED_DATA
                    )
                }
                .apply {
                    setAdView(WeakReference(adNetworkParams.adRef))
                }
        }
        // Assigned before either adapter is constructed, so the params passed to it already carry
        // the holder.
        adNetworkParams.adViewHolder = responseData
        return when (responseData.refType) {
            // VAST data selects MolocoRewardedAdapter3; every other type, UNKNOWN included,
            // selects MolocoRewardedAdapter2.
            AdDataType.VAST -> MolocoRewardedAdapter3(adNetworkParams)
            else -> MolocoRewardedAdapter2(adNetworkParams)
        }
    }
}
