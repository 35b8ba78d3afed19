package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdMobRewardedFactory : AdapterFactory {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 {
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
                adLoadState = adNetworkParams.adLifecycle
            ).apply {
                this.setAdView(WeakReference(adNetworkParams.adRef))
            }
        }.also {
            // The content becomes the params' extractor before its config loads.
            adNetworkParams.adViewHolder = it
            it.clearAdView()
        }
        // The content built above reaches the network only through the params' extractor.
        return AdMobRewardedNetwork(adNetworkParams)
    }
}
