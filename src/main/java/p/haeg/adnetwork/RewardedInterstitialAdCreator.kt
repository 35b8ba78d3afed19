/*
 * Prepares mediation params for a rewarded interstitial and hands them to AdAdapterFactory. Only
 * AdMob and GAM are accepted, each needing an ad listener. The params are then changed in place,
 * tagged with the matching web-view holder and the REWARDED_INTERSTITIAL format.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

internal class RewardedInterstitialAdCreator {

    companion object {

        @Throws(MediationException::class)
        fun create(mediationParams: MediationParams): AdLifecycleHandler? {
            mediationParams.apply {
                // Each failure throws before webView or adFormat is assigned, so rejected params
                // are left unchanged.
                webView = when (mediation) {
                    AdSdk.ADMOB -> {
                        mediationParams.adListener
                            ?: throw MediationException("AdMob Rewarded Ad Integration must have 'RewardedInterstitialAdLoadCallback' listener")
                        WebViewHolder.ADMOB_REWARDED_INTERSTITIAL_AD
                    }

                    AdSdk.GAM -> {
                        mediationParams.adListener
                            ?: throw MediationException("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener")
                        WebViewHolder.GAM_REWARDED_INTERSTITIAL_AD
                    }

                    else ->
                        throw MediationException("Unsupported Mediation: " + mediationParams.mediation)
                }
                adFormat = AdFormat.REWARDED_INTERSTITIAL
            }
            return AdAdapterFactory.create(mediationParams)
        }
    }
}
