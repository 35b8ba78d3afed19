/*
 * Controls Fyber interstitials by building feature data that lists the Fyber fullscreen activity
 * class, then loading the ad with the given placement data. When the ad activity is displayed or
 * the ad loads, it starts a reflection extraction of a web view and labels it with the event's
 * method name. The reflection path comes from the Fyber interstitial configuration, which is
 * fetched from the adapter manager on construction and again on onAdDisplayed.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class FyberInterstitialController extends BaseAdAdapter2 {

    public InterstitialConfig2 interstitialAd;

    public FyberInterstitialController(@NonNull AdNetworkParams params) {
        super(params, new RewardedAdData(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.FYBER,
                JsonUtils2.INSTANCE.toStringList("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity"),
                AdFormat.INTERSTITIAL,
                params.getMediatorExtraData().getAdSdk(),
                params.getMediatorExtraData().getPlacementId(),
                new EmptyInitListener(),
                null
                )), false
        );

        // The configuration must be loaded before any web view event, because sendWebViewEvent
        // reads interstitialAd.
        loadInterstitialProvider();
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object adRef, MediatorExtraData adInfo) {
        // Replaces adData on each call and casts the params' ad view holder to BannerController.
        this.adData = new FyberInterstitialAd(adRef, getActivityClassNameList(), adInfo,
                (BannerController) getParams().getAdViewHolder(),
                getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            // The displayed activity itself is passed as the object the extraction starts from.
            sendWebViewEvent(activity, "onAdDisplayed");
        }
    }

    @Override
    public void onAdDisplayed() {
        loadInterstitialProvider();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        var banner = (BannerController) getParams().getAdViewHolder();
        // On load, extraction starts from the banner's web view, and only if both the banner and
        // the web view exist.
        if (banner != null && banner.getWebView() != null) {
            sendWebViewEvent(banner.getWebView(), "onAdLoaded");
        }
    }

    public final void loadInterstitialProvider() {
        interstitialAd = (InterstitialConfig2)
                AdapterManager.getDefaultInstance().getAdObject(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

    public final void sendWebViewEvent(Object owner, String methodName) {
        // The reflection path is chosen by the mediator SDK recorded in adData, for the
        // interstitial format.
        getWebViewExtractor().startExtraction(new ReflectionCallConfig(
                        getParams().getScope(),
                        ReflectionId.FYBER_INTERSTITIAL_WEBVIEW,
                        owner,
                        interstitialAd.getWv().getActualMd(adData.getMediatorSdk(), AdFormat.INTERSTITIAL),
                        adVerifier,
                        FyberInterstitialController.class,
                        methodName,
                        null
                )
        );
    }

}
