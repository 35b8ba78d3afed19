/*
 * Banner adapter for one network. The constructor sets up the base adapter with feature params for
 * BANNER, fetches the shared banner config, then starts placement loading. When a view loads, it
 * extracts the view's WebView through reflection, hands it to the verifier, and runs the block
 * check on the string values read from the view.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;
import java.util.HashSet;

import kotlin.Unit;

public class UnityBannerAd extends BaseAdAdapter2 {
    public UnityBannerAdapter bannerWrapper;

    public UnityBannerAd(@NonNull AdNetworkParams adNetworkParams) {
        // The feature params fix the network to UNITY and the format to BANNER, with an empty list
        // and a null final argument.
        super(
                adNetworkParams,
                new RewardedAdData((new FeaturesParams(
                        adNetworkParams.getEventBus(),
                        adNetworkParams.getScope(),
                        AdSdk.UNITY,
                        Collections.EMPTY_LIST,
                        AdFormat.BANNER,
                        adNetworkParams.getMediatorExtraData().getAdSdk(),
                        adNetworkParams.getMediatorExtraData().getPlacementId(),
                        new EmptyInitListener(),
                        null
                )
        )
        ), false);
        // bannerWrapper must be set before loading starts, because loadAd passes it into
        // UnityBannerAdInfo and onAdLoaded reads its configs.
        initBannerAd();
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, new FileUrlDataEnricher());
    }

    @Override
    public void loadAd(Object parent, MediatorExtraData mediatorExtraData) {
        this.adData = new UnityBannerAdInfo(parent, mediatorExtraData, bannerWrapper);
    }

    @Override
    public void onAdDisplayed() {
        // Fetched again on display, so later reads use the config AdapterManager holds at that
        // moment.
        initBannerAd();
    }

    @Override
    public void onAdLoaded(Object adView) {
        super.onAdLoaded(adView);
        // Uses the mediator sdk from adData; when a WebView is found, the callback passes it to
        // attachWebView.
        ReflectionHelper.extract(ReflectionId.UNITY_BANNER_WEBVIEW, WebView.class, adView,
                bannerWrapper.getViewConfig().getActualMd(adData.getMediatorSdk(), AdFormat.BANNER),
                webView -> attachWebView(adView, (WebView) webView));
    }

    public final void initBannerAd() {
        bannerWrapper = (UnityBannerAdapter) AdapterManager.getDefaultInstance().getAdObject(AdSdk.UNITY, AdFormat.BANNER);
    }

    private Unit attachWebView(Object adView, WebView webView) {
        adVerifier.onWebViewAttached(webView);
        // The strings go into a HashSet, so duplicates collapse, and a view with none gives an
        // empty set.
        isBlockedBy(new HashSet<>(ReflectionHelper.getObjectsOrEmpty(String.class, adView, bannerWrapper.getDataConfig().getActualMd(adData.getMediatorSdk(), AdFormat.BANNER))));
        // Unit is returned so the method can serve as the Kotlin callback.
        return Unit.INSTANCE;
    }
}
