/*
 * The entry point for interstitial integrations. It picks the interstitial web view holder
 * matching the mediation named in the params, stores that holder and the INTERSTITIAL format on
 * the same params, and returns what AdAdapterFactory.create makes of them. The MAX/APPLOVIN,
 * FACEBOOK and PANGLE branches first pass through requireAdListener, with a message naming the
 * listener type each needs. A mediation with no case throws AdIntegrationException before the
 * params are changed.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Maps the mediation in the params to its interstitial web view holder, then builds the adapter
 * through AdAdapterFactory (MibeFen.addInterstitial).
 */
public class InterstitialAdCreator {

    @Nullable
    public static AdLifecycleHandler createInterstitialAd(@NonNull MediationParams mediationParams) throws AdIntegrationException {
        WebViewHolder webView;
        // Each case only chooses the holder. Nothing is written to the params until the switch
        // completes, so a throw from inside it leaves them as they were.
        switch (mediationParams.getMediation()) {
            case ADMOB:
                webView = WebViewHolder.ADMOB_INTERSTITIAL;
                break;
            case GAM:
                webView = WebViewHolder.GAM_INTERSTITIAL;
                break;
            // MAX and APPLOVIN share one branch, so both need the listener and both get
            // MAX_INTERSTITIAL.
            case MAX:
            case APPLOVIN:
                AdAdapterFactory.requireAdListener(mediationParams, "AppLovin Interstitial Ad Integration must have 'MaxAdListener' listener");
                webView = WebViewHolder.MAX_INTERSTITIAL;
                break;
            case IRONSOURCE:
                webView = WebViewHolder.IRONSOURCE_INTERSTITIAL;
                break;
            case LEVELPLAY:
                webView = WebViewHolder.LEVELPLAY_INTERSTITIAL;
                break;
            case FACEBOOK:
                AdAdapterFactory.requireAdListener(mediationParams, "Facebook Interstitial Ad Integration must have 'InterstitialAdListener' listener");
                webView = WebViewHolder.FACEBOOK_INTERSTITIAL;
                break;
            case ADCOLONY:
                webView = WebViewHolder.ADCOLONY_INTERSTITIAL;
                break;
            case FYBER:
                webView = WebViewHolder.FYBER_INTERSTITIAL;
                break;
            case MINTEGRAL:
                webView = WebViewHolder.MINTEGRAL_INTERSTITIAL;
                break;
            case INMOBI:
                webView = WebViewHolder.INMOBI_INTERSTITIAL;
                break;
            case PREBID:
                webView = WebViewHolder.PREBID_INTERSTITIAL;
                break;
            case MYTARGET:
                webView = WebViewHolder.MYTARGET_INTERSTITIAL;
                break;
            case PANGLE:
                // The listener check runs before the holder is chosen, the same order as in the
                // other checked branches.
                AdAdapterFactory.requireAdListener(mediationParams, "Pangle Interstitial Ad Integration must have [PAGInterstitialAdLoadListener]");
                webView = WebViewHolder.PANGLE_INTERSTITIAL;
                break;
            case YANDEX:
                webView = WebViewHolder.YANDEX_INTERSTITIAL;
                break;
            case ADMOST:
                webView = WebViewHolder.ADMOST_INTERSTITIAL;
                break;
            case APPODEAL:
                webView = WebViewHolder.APPDEAL_INTERSTITIAL;
                break;
            case CUSTOM:
                webView = WebViewHolder.CUSTOM_INTERSTITIAL;
                break;
            case GRAVITE:
                webView = WebViewHolder.GRAVITE_INTERSTITIAL;
                break;
            case OPEN_WRAP_DFP:
                webView = WebViewHolder.OPEN_WRAP_DFP_INTERSTITIAL;
                break;
            default:
                // Any mediation value without a case lands here, and the message carries its name.
                throw new AdIntegrationException("Unexpected value: " + mediationParams.getMediation());
        }

        // The holder and format are stored on the caller's params object itself, so the params
        // still carry them after this method returns.
        mediationParams.setWebView(webView);
        mediationParams.setAdFormat(AdFormat.INTERSTITIAL);
        // May return null, as the method's annotation allows.
        return AdAdapterFactory.create(mediationParams);
    }
}
