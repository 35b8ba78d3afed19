package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

import kotlin.Unit;

/**
 * Mintegral banner adapter for a banner that is not a MAX native ad: once the load is reported,
 * the banner's WebView is found by reflection within the banner config's web view depth and
 * handed to the verifier; MintegralBannerAdapter2 wraps the banner.
 */
public class AdapterWithoutBidding extends BaseAdAdapter2 {

    /**
     * Replaced on each loadConfig, including from onAdDisplayed. A banner wrapper made earlier
     * keeps the instance it was given.
     */
    public BannerConfig2 bannerConfig;

    public AdapterWithoutBidding(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new RewardedAdData(new FeaturesParams(
                adNetworkParams.getEventBus(),
                adNetworkParams.getScope(),
                AdSdk.MINTEGRAL,
                Collections.emptyList(),
                AdFormat.BANNER,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(),
                new EmptyInitListener(),
                null
        )), false);
        // The config is loaded before loadAd, which hands it to the banner wrapper.
        loadConfig();
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData mediatorExtraData) {
        adData = new MintegralBannerAdapter2(ad, mediatorExtraData, bannerConfig);
    }

    @Override
    public void onAdDisplayed() {
        loadConfig();
    }

    @Override
    public void onAdLoaded(Object adView) {
        super.onAdLoaded(adView);
        // bannerConfig is dereferenced here, and the depth depends on the mediator SDK. The lambda
        // returns Unit.INSTANCE because the callback is a Kotlin function type.
        ReflectionHelper.extract(ReflectionId.UNCACHEABLE, WebView.class, adView,
                bannerConfig.getWebViewConfig().getActualMd(adData.getMediatorSdk(), AdFormat.BANNER),
                webView -> {
                    adVerifier.onWebViewAttached((WebView) webView);
                    return Unit.INSTANCE;
                });
    }

    public final void loadConfig() {
        // Any other stored type throws ClassCastException. A null passes the cast and fails later,
        // in onAdLoaded.
        bannerConfig = (BannerConfig2) AdapterManager.getDefaultInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.BANNER);
    }
}
