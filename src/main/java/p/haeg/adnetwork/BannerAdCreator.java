/*
 * Builds a banner ad handler for a mediation platform. Each supported platform maps to its own
 * banner WebViewHolder, and a few platforms first have their listener or container checked. The
 * chosen holder and the BANNER format are then written into the params before AdAdapterFactory
 * creates the handler.
 */
package p.haeg.adnetwork;

import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

public class BannerAdCreator {

    @Nullable
    public static AdLifecycleHandler createBannerAd(MediationParams params) throws AdIntegrationException {
        WebViewHolder webView;
        switch (params.getMediation()) {
            case UNITY: {
                webView = WebViewHolder.UNITY_BANNER;
                break;
            }
            case IRONSOURCE: {
                webView = WebViewHolder.IRONSOURCE_BANNER;
                break;
            }
            // APPLOVIN and MAX share the same MAX_BANNER holder.
            case APPLOVIN: {
                webView = WebViewHolder.MAX_BANNER;
                break;
            }
            case APPODEAL: {
                webView = WebViewHolder.APPDEAL_BANNER;
                break;
            }
            case MAX: {
                webView = WebViewHolder.MAX_BANNER;
                break;
            }
            case VUNGLE: {
                webView = WebViewHolder.VUNGLE_BANNER;
                break;
            }
            case ADMOB: {
                webView = WebViewHolder.ADMOB_BANNER;
                break;
            }
            case OPEN_WRAP_DFP: {
                webView = WebViewHolder.OPEN_WRAP_DFP_BANNER;
                break;
            }
            case PREBID: {
                webView = WebViewHolder.PREBID_BANNER;
                break;
            }
            case MINTEGRAL: {
                webView = WebViewHolder.MINTEGRAL_BANNER;
                break;
            }
            case ADCOLONY: {
                // AdColony, Facebook, Fyber and Pangle call requireAdListener with a
                // platform-specific message before a holder is chosen; the other platforms skip
                // that call.
                AdAdapterFactory.requireAdListener(params, "AdColony Banner Ad Integration must have 'AdColonyAdViewListener' listener");
                webView = WebViewHolder.ADCOLONY_BANNER;
                break;
            }
            case FACEBOOK: {
                AdAdapterFactory.requireAdListener(params, "Facebook Banner Ad Integration must have 'AdListener' listener");
                webView = WebViewHolder.FACEBOOK_BANNER;
                break;
            }
            case CUSTOM: {
                webView = WebViewHolder.CUSTOM_BANNER;
                break;
            }
            case FYBER: {
                AdAdapterFactory.requireAdListener(params, "Fyber Banner Ad Integration must have 'BannerListener' listener");
                // Fyber also needs the ad object to be a FyberBannerWrapper; any other object,
                // including null, throws here.
                if (params.getAdObject() instanceof FyberBannerWrapper) {
                    webView = WebViewHolder.FYBER_BANNER;
                } else {
                    throw new AdIntegrationException("Fyber Banner Ad Integration must have 'FyberBannerWrapper' container View");
                }
                break;
            }
            case ADMOST: {
                webView = WebViewHolder.ADMOST_BANNER;
                break;
            }
            case INMOBI:{
                webView = WebViewHolder.INMOBI_BANNER;
                break;
            }
            case GAM: {
                webView = WebViewHolder.GAM_BANNER;
                break;
            }
            case PANGLE: {
                AdAdapterFactory.requireAdListener(params, "Pangle Banner Ad Integration must have [PAGBannerAdLoadListener]");
                webView = WebViewHolder.PANGLE_BANNER;
                break;
            }
            case MYTARGET: {
                webView = WebViewHolder.MYTARGET_BANNER;
                break;
            }
            case YANDEX: {
                webView = WebViewHolder.YANDEX_BANNER;
                break;
            }
            case GRAVITE: {
                webView = WebViewHolder.GRAVITE_BANNER;
                break;
            }
            default: {
                // Any mediation value with no case above ends here, so supporting another platform
                // needs its own case.
                throw new AdIntegrationException("Unexpected value: " + params.getMediation());
            }
        }

        // The holder and format are set only after the checks above, so a check that throws leaves
        // these two values as they were.
        params.setWebView(webView);
        params.setAdFormat(AdFormat.BANNER);
        return AdAdapterFactory.create(params);
    }
}
