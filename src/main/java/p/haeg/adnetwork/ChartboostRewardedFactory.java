/*
 * Chooses a metadata extractor for a rewarded ad, then the adapter that matches the extractor's
 * reference type. Active params get a bid-response extractor over their ad object. Otherwise a
 * markup parser built from the shared rewarded config wraps the ad reference.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostRewardedFactory implements AdapterFactory {
    @NonNull
    @Override
    public AdEventListener2 createAdapter(@NonNull AdNetworkParams params) {
        ChartboostAdSdk adConfig =
                (ChartboostAdSdk) AdapterManager.getDefaultInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.REWARDED);
        AdMetaDataExtractor adViewRef;
        if (params.isActive()) {
            adViewRef = new BidResponse2();
            adViewRef.setAdView(new WeakReference<>(params.getAdObject()));
        } else {
            adViewRef = new AdMarkupParser(adConfig);
            adViewRef.setAdView(new WeakReference<>(params.getAdRef()));
        }

        params.setAdRef(adViewRef);
        // VAST and JSON have their own adapters; any other reference type falls through to the
        // default rewarded adapter.
        switch (adViewRef.getRefType()) {
            case VAST:
                return new VastAdAdapter(params);
            case JSON:
                return new JsonAdAdapter(params);
        }

        return new ChartboostRewardedAd(params);
    }
}
