package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyInterstitial;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

/**
 * AdColony interstitial adapter. Verification happens only on display, so a load is reported as
 * not verified.
 */
public class AdColonyInterstitialAd2 extends BaseAdAdapter2 {
    public InterstitialAdConfig interstitialConfig;

    public AdColonyInterstitialAd2(@NonNull AdNetworkParams adParams) {
        // The configuration comes from AdapterManager and must be loaded before initialize uses
        // the adapter.
        super(adParams, createAdapterInfo(adParams), false);
        loadConfig();
        initialize(adParams.getEventHandler(), adParams.getAdInfo(), null, null);
    }

    public static RewardedAdData createAdapterInfo(AdNetworkParams adParams) {
        return new RewardedAdData(
                new FeaturesParams(
                        adParams.getEventsManager(),
                        adParams.getScope(),
                        AdSdk.ADCOLONY,
                        JsonUtils2.toStringList("com.adcolony.sdk.AdColonyInterstitialActivity"),
                        AdFormat.INTERSTITIAL,
                        adParams.getAdInfo().getMediationSdk(),
                        adParams.getAdInfo().getAdUnitId(),
                        new EmptyInitListener(),
                        null
                )
        );
    }

    /**
     * Uses the rewarded WebView reflection id, with the md value from the interstitial WebView
     * config.
     */
    private WebView getWebView(Object adObject) {
        return ReflectionHelper.findByReflectionId(
                ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
                WebView.class,
                adObject,
                interstitialConfig.getWebViewConfig().getMd()
        );
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        if (getParams().getAnalysisHandler() != null) {
            // Tells the analysis handler that the ad will be checked on display, not at load.
            getParams().getAnalysisHandler().onAdNotVerified(
                    getParams().getAdInfo().getAdObject(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.ADCOLONY,
                    getParams().getAdInfo().getAdUnitId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getParams().getListener()
            );
        }
    }

    public final void loadConfig() {
        interstitialConfig = (InterstitialAdConfig) AdapterManager.getDefaultInstance().getAdObject(
                AdSdk.ADCOLONY,
                AdFormat.INTERSTITIAL
        );
    }

    @Override
    public void onAdDisplayed() {
        adData.onAdDisplayed();
    }

    @Override
    public void handleAdObject(Object adObject, MediatorExtraData ad) {
        // Replaced on each new ad object. The reflection handler looks up the creative id via
        // ADCOLONY_INTERSTITIAL_CID.
        adData = new AdColonyInterstitialAd(
                adObject,
                getAdContext(),
                ad,
                new AdColonyReflectionHandler(adFormat, interstitialConfig, ReflectionId.ADCOLONY_INTERSTITIAL_CID),
                getEventBus()
        );
    }

    @Override
    public void onAdShown(Object adObject) {
        super.onAdShown(adObject);

        Integer mv = interstitialConfig.getAdObjectConfig().getMd();
        Object adView = ReflectionHelper.extract(AdColonyInterstitial.class, adObject, mv);
        // Without an AdColonyInterstitial in the object graph there is no WebView to poll for.
        if (adView == null) return;
        // Captured before polling starts, so the not-found report can carry the elapsed time.
        long currentTimeMillis = System.currentTimeMillis();
        RefDynamicPollerConfigAdNetworksDetails config = interstitialConfig.getPollerConfig();
        // Poll until the ad's WebView becomes reachable
        DynamicPoller.Companion.start(
                new PollerConfig(
                        config.getInitialDelayMS(),
                        config.getTimeoutMS(),
                        config.getDelayMultiplier(),
                        getParams().getScope(),
                        AdColonyInterstitialAd2.class.getSimpleName(),
                        "Adcolony Webview"
                ),
                () -> getWebView(adView),
                webView -> onWebViewReady(adView, currentTimeMillis, webView)
        );
    }

    /**
     * The WebView is passed to the verifier even when it is null. A null result is also reported
     * as not found.
     */
    private Unit onWebViewReady(Object adView, long currentTimeMillis, WebView webView) {
        adVerifier.setWebView(webView);
        if (webView == null)
            getWebViewLocator().reportNotFound(
                    adView,
                    interstitialConfig.getWebViewConfig().getMd(),
                    AdColonyInterstitialAd2.class,
                    "onAdDisplayed",
                    currentTimeMillis - System.currentTimeMillis()
            );
        return Unit.INSTANCE;
    }

}
