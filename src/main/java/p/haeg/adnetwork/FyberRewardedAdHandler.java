/*
 * Builds the Fyber rewarded adapter around a BannerController taken from the params' ad reference
 * and loads it at construction. Its ad data is a FyberInterstitialAd over that controller. Two
 * moments start a WebView extraction through the base extractor: load, from the controller's web
 * view, and display, from the shown activity. Each extraction carries the Fyber rewarded web view
 * config, the verifier and a method name.
 */
package p.haeg.adnetwork;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Fyber rewarded ad whose ad spot the BannerController found (FyberHandlerFactory's supported
 * case): the rewarded twin of FyberInterstitialController. The controller is the params' ad
 * reference; the WebView is looked up on load and on display.
 */
public class FyberRewardedAdHandler extends BaseAdAdapter2 {

    /**
     * Fyber rewarded config from AdapterManager; sendWebViewEvent dereferences it, so the entry
     * must be present for any extraction to start.
     */
    public FyberRewardedAdapter rewardedAd;

    public FyberRewardedAdHandler(@NonNull AdNetworkParams params) {
        super(params, new RewardedAdData(new FeaturesParams(
                params.getEventBus(),
                params.getScope(),
                AdSdk.FYBER,
                FyberRewardedAd2.fyberActivityClasses,
                AdFormat.REWARDED,
                params.getMediatorExtraData().getAdSdk(),
                params.getMediatorExtraData().getPlacementId(),
                new EmptyInitListener(),
                null
        )), false);
        // Read before loading, since the web view lookups use its depth.
        rewardedAd = (FyberRewardedAdapter) AdapterManager.getDefaultInstance().getAdObject(AdSdk.FYBER, AdFormat.REWARDED);
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        // The params' ad reference is cast to the BannerController, the same object onAdLoaded
        // reads the web view from.
        adData = new FyberInterstitialAd(ad, getActivityClassNameList(), adInfo, (BannerController) getParams().getAdRef(), getEventBus());
    }

    @Override
    public void onAdActivityDisplayed(@Nullable Activity activity) {
        // The base handles the display first; a null activity then skips the lookup.
        super.onAdActivityDisplayed(activity);
        if (activity != null) {
            sendWebViewEvent(activity, "onAdDisplayed");
        }
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Both the controller and its web view must be non-null, or the load ends after the base's
        // handling.
        BannerController controller = (BannerController) getParams().getAdRef();
        if (controller != null && controller.getWebView() != null) {
            sendWebViewEvent(controller.getWebView(), "onAdLoaded");
        }
    }

    public final void sendWebViewEvent(Object owner, String methodName) {
        // getActualMd selects the web view config for the mediator SDK recorded in adData and the
        // rewarded format.
        getWebViewExtractor().startExtraction(new ReflectionCallConfig(getParams().getScope(), ReflectionId.FYBER_REWARDED_WEBVIEW, owner,
                rewardedAd.getWv().getActualMd(adData.getMediatorSdk(), AdFormat.REWARDED), adVerifier,
                FyberRewardedAdHandler.class, methodName, null));
    }
}
