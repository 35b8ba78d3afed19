/*
 * Builds the rewarded Vungle listener: an active request gets an AdMarkupInfo over adObject,
 * otherwise a VungleAdData over adRef, and the holder's reference type picks the listener class.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedListenerFactory : AdapterFactory {

    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        val adData = if (adNetworkParams.isActive) {
            AdMarkupInfo(
                AdFormat.REWARDED,
            ).also {
                it.setAdView(WeakReference<Any>(adNetworkParams.adObject))
            }

        } else {
            VungleAdData(
                AdFormat.REWARDED,
            ).also {
                it.setAdView(WeakReference<Any>(adNetworkParams.adRef))
            }
        }
        // The holder replaces whatever adRef held, so the listener receives it through adRef.
        adNetworkParams.adRef = adData
        return when (adData.refType) {
            AdDataType.JSON -> {
                VungleRewardedAdNetwork(adNetworkParams)
            }

            else -> {
                VungleRewardedAd(adNetworkParams)
            }
        }
    }
}
