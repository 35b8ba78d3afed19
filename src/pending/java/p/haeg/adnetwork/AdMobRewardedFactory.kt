package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdMobRewardedFactory : AdapterFactory {
    override fun createAdNetwork(adNetworkParams: AdNetworkParams): AdEventListener2 {
        // Blocked ads read the loaded ad object directly; other ads use adRef through the
        // reflection-based provider.
        val adContent = if (adNetworkParams.isBlocked) {
            AdMobInterstitialAd(adNetworkParams.mediatorExtraData.adSdk).apply {
                setAdView(WeakReference(adNetworkParams.adObject))
            }
        } else {
            ScarAdObjectProvider(
                mediatorSdk = adNetworkParams.mediatorExtraData.adSdk,
                adFormat = AdFormat.REWARDED,
                refId = ReflectionId.ADMOB_REWARDED_JSON,
                adLoadState = adNetworkParams.adLoadState
            ).apply {
                this.setAdView(WeakReference(adNetworkParams.adRef))
            }
        }.also {
            // The content is registered with the lifecycle before its config loads.
            adNetworkParams.setAdLifecycle(it)
            it.loadConfig()
        }
        // The content built above reaches the network only through the lifecycle registration.
        return AdMobRewardedNetwork(adNetworkParams)
    }
}
