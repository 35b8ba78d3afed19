/*
 * Builds feature params for a Chartboost banner with no activity class names and an empty init
 * listener, then starts loading from the params' ad reference and mediator data in the
 * constructor; loadAd replaces adData each time it runs.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Chartboost banner adapter that ChartboostBannerObjectProvider builds: the banner wrapped by
 * ChartboostBannerAd, read with the Chartboost banner config.
 */
public class ChartboostBannerAdapter extends BaseAdAdapter2 {

    public ChartboostBannerAdapter(@NonNull AdNetworkParams params) {
        super(params, new RewardedAdData(new FeaturesParams(
                params.getEventBus(), params.getScope(), AdSdk.CHARTBOOST, Collections.emptyList(), AdFormat.BANNER,
                params.getMediatorExtraData().getAdSdk(), params.getMediatorExtraData().getPlacementId(),
                new EmptyInitListener(), null
        )), false);
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        // The object registered for Chartboost banners must be an AdNetworkConfig6, or this cast
        // throws ClassCastException.
        adData = new ChartboostBannerAd(ad, adInfo,
                (AdNetworkConfig6) AdapterManager.getDefaultInstance().getAdObject(AdSdk.CHARTBOOST, AdFormat.BANNER));
    }
}
