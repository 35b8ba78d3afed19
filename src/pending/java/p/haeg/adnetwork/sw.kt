package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class YandexRewardedFactory : AdapterFactory {
    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkHandler {
        // A safe cast, so the handler may receive a null config.
        val config = AdapterManager.getDefaultInstance()
            .getAdObject(AdSdk.YANDEX, AdFormat.REWARDED) as? RewardedAdConfig

        val handler = YandexRewardedHandler(config)
        // The handler inspects the ad first, and its isJson result picks which network class is
        // built.
        handler.setAdView(WeakReference(adNetworkParams.adRef))

        // The handler is registered as the lifecycle before the network is created.
        adNetworkParams.setAdLifecycle(handler)

        return if (handler.isJson) {
            RewardedYandexJsonAdNetwork(adNetworkParams)
        } else {
            RewardedYandexAdNetwork(adNetworkParams)

        }
    }
}
