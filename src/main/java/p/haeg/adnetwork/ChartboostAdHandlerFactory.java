/*
 * Builds the interstitial adapter for a Chartboost ad. It picks a content extractor, stores it on
 * the params, and then chooses the adapter class from the content type that extractor reports.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostAdHandlerFactory implements AdapterFactory {

    @NonNull
    @Override
    public AdEventListener2 createAdapter(@NonNull AdNetworkParams params) {
        AdMetaDataExtractor adContent;
        ChartboostInterstitialAdapter2 chartboostAdConfig = (ChartboostInterstitialAdapter2) AdapterManager.getDefaultInstance()
                .getAdObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);

        // Active params use a bid-response extractor on the ad object. Otherwise a markup parser,
        // configured from the Chartboost interstitial config held by AdapterManager, reads the
        // params' current ad ref.
        if (params.isActive()) {
            adContent = new BidResponse2();
            adContent.setAdView(new WeakReference<>(params.getAdObject()));
        } else {
            AdMarkupParser chartboostAdParser = new AdMarkupParser(chartboostAdConfig);
            chartboostAdParser.setAdView(new WeakReference<>(params.getAdRef()));
            adContent = chartboostAdParser;
        }

        // This replaces the ad ref read just above, so it must come after the parser setup.
        params.setAdRef(adContent);
        // The adapters read the content back as the params' extractor, as the other networks' factories store it.
        params.setAdViewHolder(adContent);

        switch (adContent.getRefType()) {
            case VAST:
                return new ChartboostInterstitialVast(params);
            case JSON:
                return new ChartboostInterstitialAd(params);
        }
        // Any type other than VAST or JSON falls through to the WebView adapter.
        return new ChartboostInterstitialWebView(params);
    }
}
