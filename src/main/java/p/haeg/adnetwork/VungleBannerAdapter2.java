/*
 * Handles a Vungle banner ad for a mediator. Construction fetches the Vungle banner configuration
 * and starts loading, and loadAd wraps the ad in a VungleAdWrapper. When the ad loads, a WebView
 * extraction starts on the ad's BannerView if one can be obtained, using the md value from the
 * banner config. If that extraction reports no WebView, it is retried on the ad object itself.
 * onAdDisplayed refreshes the banner configuration.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.vungle.ads.BannerAd;

import java.util.Collections;

import kotlin.Unit;

public class VungleBannerAdapter2 extends BaseAdAdapter2 {

    public BannerNetworkData vungleAdapter;


    public VungleBannerAdapter2(@NonNull AdNetworkParams params) {
        super(params, new RewardedAdData(new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.VUNGLE, Collections.emptyList(), AdFormat.BANNER, params.getMediatorExtraData().getAdSdk(), params.getMediatorExtraData().getPlacementId(), new EmptyInitListener(),null)), true);
        initAdapter();
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, new DataEnrichmentAdapter());
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData extraData) {
        adData = new VungleAdWrapper(ad, null, extraData, AdFormat.BANNER, new VungleAdData(AdFormat.BANNER), getEventBus());
    }

    public final Object getBannerView(Object ad) {
        // The class checks come first, so a missing Vungle library leads to null instead of a
        // class loading error at the instanceof and cast.
        if (ClassAvailability.isClassAvailable("com.vungle.ads.BannerAd")
                && ClassAvailability.isClassAvailable("com.vungle.ads.BannerView")
                && ad instanceof BannerAd
        ) {
            return ((BannerAd) ad).getBannerView();
        }
        return null;
    }

    @Override
    public void onAdLoaded(Object response) {
        super.onAdLoaded(response);
        Object bannerView = getBannerView(response);
        if (bannerView != null) {
            // The callback retries on the raw ad only when the BannerView path found no WebView.
            showBanner(bannerView, view -> onWebViewReady(response, view));
        } else {
            showBanner(response, null);
        }
    }

    private Unit onWebViewReady(Object ad, WebView view) {
        if (view == null) {
            showBanner(ad, null);
        }
        return Unit.INSTANCE;
    }

    public final void showBanner(Object ad, @Nullable ViewCallback nullableCallback) {
        // md is read from the current banner config, so initAdapter must have set vungleAdapter
        // before any banner is shown.
        int md = vungleAdapter.getWv().getMd();
        getWebViewExtractor().startExtraction(new ReflectionCallConfig(
                getParams().getScope(),
                ReflectionId.VUNGLE_BANNER_WEBVIEW,
                ad,
                md,
                adVerifier,
                VungleBannerAdapter2.class,
                "onAdLoaded",
                nullableCallback == null ? null : callback -> nullableCallback.onViewReady((WebView) callback)
        ));
    }

    @Override
    public void onAdShown(Object ad) {
        super.onAdShown(ad);
    }

    public final void initAdapter() {
        vungleAdapter = (BannerNetworkData) AdapterManager.getDefaultInstance().getAdObject(AdSdk.VUNGLE, AdFormat.BANNER);
    }

    @Override
    public void onAdDisplayed() {
        initAdapter();
    }

    @FunctionalInterface
    public interface ViewCallback {
        Unit onViewReady(@Nullable WebView view);
    }

}
