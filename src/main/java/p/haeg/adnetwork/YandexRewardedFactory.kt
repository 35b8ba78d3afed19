/*
 * Creates the Yandex rewarded network. A handler built from the Yandex rewarded config gets the ad
 * reference and is stored as the params' view holder, and its isJson result picks which adapter
 * class is returned.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class YandexRewardedFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
        // A config of any other type casts to null, and the handler receives that null.
        val config = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedAdConfig2

        val handler = YandexRewardedHandler(config)
        handler.setAdView(WeakReference(adNetworkParams.adRef))

        // The handler is registered as the extractor before the network is created.
        adNetworkParams.adViewHolder = handler

        return if (handler.isJson()) {
            YandexRewardedAdapter2(adNetworkParams)
        } else {
            RewardedYandexAdNetwork(adNetworkParams)

        }
    }
}
