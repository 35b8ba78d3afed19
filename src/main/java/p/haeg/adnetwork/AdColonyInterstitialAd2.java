/*
 * Wraps a loaded AdColony interstitial for verification. The constructor builds the adapter info,
 * fetches the interstitial config from AdapterManager and hands the ad to loadAdWithPlacement. On
 * load, the placement is reported as not verified, with verification deferred to display. On show,
 * the ad view is pulled out by reflection and a poller waits for its WebView, which is then given
 * to the verifier or logged as missing together with the elapsed time.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyInterstitial;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class AdColonyInterstitialAd2 extends BaseAdAdapter2 {
    /**
     * loadAd, getWebView and onAdShown all read this without a null check.
     */
    public InterstitialAdConfig interstitialConfig;

    public AdColonyInterstitialAd2(@NonNull AdNetworkParams adParams) {
        // The configuration comes from AdapterManager and must be loaded before loadAdWithPlacement uses
        // the adapter.
        super(adParams, createAdapterInfo(adParams), false);
        loadConfig();
        loadAdWithPlacement(adParams.getAdRef(), adParams.getMediatorExtraData(), null, null);
    }

    /**
     * Static because the constructor calls it inside the super arguments, before an instance
     * exists. The only activity class it lists is AdColony's interstitial activity.
     */
    public static RewardedAdData createAdapterInfo(AdNetworkParams adParams) {
        return new RewardedAdData(
                new FeaturesParams(
                        adParams.getEventBus(),
                        adParams.getScope(),
                        AdSdk.ADCOLONY,
                        JsonUtils2.INSTANCE.toStringList("com.adcolony.sdk.AdColonyInterstitialActivity"),
                        AdFormat.INTERSTITIAL,
                        adParams.getMediatorExtraData().getAdSdk(),
                        adParams.getMediatorExtraData().getPlacementId(),
                        new EmptyInitListener(),
                        null
                )
        );
    }

    /**
     * Serves as the poller's supplier, reading the WebView by reflection with the
     * ADCOLONY_REWARDED_WEBVIEW id and the md value from the config's WebView section.
     */
    private WebView getWebView(Object adObject) {
        return ReflectionHelper.extract(
                ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
                WebView.class,
                adObject,
                interstitialConfig.getWebViewConfig().getMd()
        );
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // Nothing is reported when no events bridge is set; the base class has already handled the
        // load.
        if (getParams().getEventsBridge() != null) {
            // Passes the mediator's ad object and placement id, with the publisher bridge as the
            // listener.
            getParams().getEventsBridge().onAdNotVerified(
                    getParams().getMediatorExtraData().getAdObject(),
                    AdFormat.INTERSTITIAL,
                    AdSdk.ADCOLONY,
                    getParams().getMediatorExtraData().getPlacementId(),
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    getParams().getPublisherEventsBridge()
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
        // adData is created in loadAd, so loadAd must have run before the ad is displayed.
        adData.observeForegroundActivity();
    }

    @Override
    public void loadAd(Object adObject, MediatorExtraData ad) {
        // The reflection handler receives the loaded config together with the
        // ADCOLONY_INTERSTITIAL_CID id.
        adData = new AdObjectHolder(
                adObject,
                getActivityClassNameList(),
                ad,
                new AdColonyReflectionHandler(adFormat, interstitialConfig, ReflectionId.ADCOLONY_INTERSTITIAL_CID),
                getEventBus()
        );
    }

    @Override
    public void onAdShown(Object adObject) {
        super.onAdShown(adObject);

        // The md value from the config's object section drives the reflective lookup of the ad
        // view.
        Integer mv = interstitialConfig.getObjConfig().getMd();
        Object adView = ReflectionHelper.extract(AdColonyInterstitial.class, adObject, mv);
        // Without an ad view, no polling starts and no missing-WebView log is written.
        if (adView == null) return;
        // Taken before polling so that the missing-WebView log can report how long the poll ran.
        long currentTimeMillis = System.currentTimeMillis();
        RefDynamicPollerConfigAdNetworksDetails config = interstitialConfig.getDynamicPollerConfig();
        // Poll until the ad's WebView becomes reachable
        DynamicPoller.Companion.create(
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
     * Called with the poll result. It forwards the WebView to adVerifier even when that is null,
     * and logs the miss only in that case. It returns Unit.INSTANCE to fit the Kotlin-typed
     * callback.
     */
    private Unit onWebViewReady(Object adView, long currentTimeMillis, WebView webView) {
        adVerifier.onWebViewAttached(webView);
        if (webView == null)
            getWebViewExtractor().logWebViewMissing(
                    adView,
                    interstitialConfig.getWebViewConfig().getMd(),
                    AdColonyInterstitialAd2.class,
                    "onAdDisplayed",
                    System.currentTimeMillis() - currentTimeMillis
            );
        return Unit.INSTANCE;
    }

}
