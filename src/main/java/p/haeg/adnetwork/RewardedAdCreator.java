/*
 * Creates a rewarded ad integration for the app's mediation. It maps the mediation to a
 * WebViewHolder constant, and for most mediations it first calls requireAdListener with a message
 * naming the listener that integration needs. It then stores the holder and the REWARDED format in
 * the params and delegates to AdAdapterFactory.create. A mediation without a case throws
 * AdIntegrationException before the params are changed.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

public class RewardedAdCreator {

    @Nullable
    public static AdLifecycleHandler createRewardedAd(@NonNull MediationParams mediationParams) throws AdIntegrationException {
      // Assigned in every branch that does not throw, so it is always set when used after the
      // switch.
      WebViewHolder webView;

        switch (mediationParams.getMediation()) {
            case ADMOB: {
                // requireAdListener runs before the holder is chosen, so if it throws,
                // mediationParams is left untouched.
                AdAdapterFactory.requireAdListener(mediationParams, "AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                webView = WebViewHolder.ADMOB_REWARDED_AD;
                break;
            }
            // MAX and APPLOVIN share one check and one holder; IRONSOURCE and LEVELPLAY below do
            // the same.
            case MAX:
            case APPLOVIN: {
                AdAdapterFactory.requireAdListener(mediationParams, "AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                webView = WebViewHolder.MAX_REWARDED_AD;
                break;
            }
            case FACEBOOK: {
                AdAdapterFactory.requireAdListener(mediationParams, "Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                webView = WebViewHolder.FACEBOOK_REWARDED_AD;
                break;
            }
            case FYBER: {
                AdAdapterFactory.requireAdListener(mediationParams, "Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                webView = WebViewHolder.FYBER_REWARDED_AD;
                break;
            }
            case GAM: {
                AdAdapterFactory.requireAdListener(mediationParams, "GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                webView = WebViewHolder.GAM_REWARDED_AD;
                break;
            }
            case IRONSOURCE:
            case LEVELPLAY: {
                AdAdapterFactory.requireAdListener(mediationParams, "LevelPlay Rewarded Ad Integration must have 'LevelPlayRewardedAdListener' listener");
                webView = WebViewHolder.LEVELPLAY_REWARDED;
                break;
            }
            case UNITY: {
                AdAdapterFactory.requireAdListener(mediationParams, "Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                webView = WebViewHolder.UNITY_REWARDED_AD;
                break;
            }
            case VUNGLE: {
                AdAdapterFactory.requireAdListener(mediationParams, "Vungle Rewarded Video Ad Integration must have [com.vungle.ads.BaseAdListener]");
                webView = WebViewHolder.VUNGLE_REWARDED_AD;
                break;
            }
            case PANGLE: {
                AdAdapterFactory.requireAdListener(mediationParams, "Pangle Rewarded Video Ad Integration must have [PAGRewardedAdLoadListener]");
                webView = WebViewHolder.PANGLE_REWARDED;
                break;
            }
            case MYTARGET: {
                AdAdapterFactory.requireAdListener(mediationParams, "MyTarget Rewarded Ad Integration must have [RewardedAdListener]");
                webView = WebViewHolder.MYTARGET_REWARDED;
                break;
            }
            case YANDEX: {
                // The listener check is skipped when AdapterRegistry reports the mediator as
                // integrated.
                if(!AdapterRegistry.INSTANCE.isMediatorIntegrated()){
                    AdAdapterFactory.requireAdListener(mediationParams, "Yandex Rewarded Ad Integration must have [RewardedAdLoadListener]");
                }
                webView = WebViewHolder.YANDEX_REWARDED;
                break;
            }
            // ADMOST, CUSTOM, APPODEAL, PREBID, INMOBI, GRAVITE and MINTEGRAL pick a holder with
            // no listener check.
            case ADMOST: {
                webView = WebViewHolder.ADMOST_REWARDED;
                break;
            }
            case CUSTOM: {
                webView = WebViewHolder.CUSTOM_REWARDED;
                break;
            }
            case APPODEAL: {
                webView = WebViewHolder.APPDEAL_REWARDED;
                break;
            }
            case PREBID: {
                webView = WebViewHolder.PREBID_REWARDED;
                break;
            }
            case OPEN_WRAP_DFP: {
                AdAdapterFactory.requireAdListener(mediationParams, "OpenWrapDFP Rewarded Ad Integration must have [POBRewardedAd.POBRewardedAdListener]");
                webView = WebViewHolder.OPEN_WRAP_DFP_REWARDED;
                break;
            }
            case INMOBI: {
                webView = WebViewHolder.INMOBI_REWARDED;
                break;
            }
            case GRAVITE: {
                webView = WebViewHolder.GRAVITE_REWARDED;
                break;
            }
            case MINTEGRAL: {
                webView = WebViewHolder.MINTEGRAL_REWARDED;
                break;
            }
            default: {
                // The message carries the mediation value, for example "Unexpected value: "
                // followed by its name.
                throw new AdIntegrationException("Unexpected value: " + mediationParams.getMediation());
            }
        }

        // Both setters run only after a holder was found, and the format is forced to REWARDED
        // whatever the params held before.
        mediationParams.setWebView(webView);
        mediationParams.setAdFormat(AdFormat.REWARDED);
        // Returns whatever the factory builds, which may be null.
        return AdAdapterFactory.create(mediationParams);
    }
}
