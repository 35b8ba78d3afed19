/*
 * Connects an InMobi banner to the SDK. The constructor registers the banner's features through a
 * RewardedAdData, loads the renderer settings, and then starts loading with the placement.
 * onAdLoaded uses those settings to find the banner's WebView by reflection and passes it to
 * adVerifier. Each onAdDisplayed loads the renderer settings again.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

import kotlin.Unit;

public class InMobiBannerAdapter3 extends BaseAdAdapter2 {

    public AdMobBannerData adRenderer;

    public InMobiBannerAdapter3(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new RewardedAdData(
                new FeaturesParams(
                        adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.INMOBI, Collections.emptyList(), AdFormat.BANNER, adNetworkParams.getMediatorExtraData().getAdSdk(), adNetworkParams.getMediatorExtraData().getPlacementId(), new EmptyInitListener(), null
                )
        ), false);
        // The renderer must be loaded before loadAdWithPlacement, because onAdLoaded reads adRenderer.
        loadRenderer();
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, new DataEnrichmentAdapter());
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adWrapper) {
        try {
            // The metadata extractor is the view holder already stored on the params. If building
            // the adapter throws, the error is logged and adData is left as it was.
            adData = new InMobiAdapter(ad, adWrapper, (AdMetaDataExtractor) getParams().getAdViewHolder());
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onAdDisplayed() {
        loadRenderer();
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Without renderer settings there is nothing to guide the WebView lookup, so it is
        // skipped.
        if (adRenderer == null) {
            return;
        }
        // The lookup uses the reflection path configured for the mediator SDK and the banner
        // format, and it hands any WebView found to renderAdView.
        ReflectionHelper.extract(
                ReflectionId.INMOBI_BANNER_WEBVIEW,
                WebView.class,
                ad,
                adRenderer.getJsonConfig().getActualMd(adData.getMediatorSdk(), AdFormat.BANNER),
                webView -> {
                    renderAdView(ad, (WebView) webView);
                    return Unit.INSTANCE;
                }
        );
    }

    public final void loadRenderer() {
        adRenderer = (AdMobBannerData) AdapterManager.getDefaultInstance().getAdObject(AdSdk.INMOBI, AdFormat.BANNER);
    }

    private void renderAdView(Object ad, WebView webView) {
        adVerifier.onWebViewAttached(webView);
    }

}
