/*
 * Picks which BidMachine rewarded adapter to build, based on the stored rewarded config and the
 * ad's content type.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BidMachineRewardedFactory() : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {

        val config =
            AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.BID_MACHINE,
                AdFormat.REWARDED
            ) as? AdConfig

        // A missing config, or one of another type, yields the plain adapter, and the params keep
        // their previous adViewHolder.
        if(config == null) {
            return BidMachineRewardedAdapter(adNetworkParams)
        }

        val rewarded = BidMachineAdContent(
            AdFormat.REWARDED,
            config
        )

        rewarded.setAdView(WeakReference<Any>(adNetworkParams.adRef))
        // From here the params hold the content wrapper as the ad's extractor.
        adNetworkParams.adViewHolder = rewarded

        // VAST content gets BidMachineRewardedAdapter2, and anything else gets
        // BidMachineRewardedAdapter. In both cases the params already hold the content wrapper.
        return if (rewarded.isVast()) {
            (BidMachineRewardedAdapter2(adNetworkParams))
        } else {
            (BidMachineRewardedAdapter(adNetworkParams))
        }
    }
}
