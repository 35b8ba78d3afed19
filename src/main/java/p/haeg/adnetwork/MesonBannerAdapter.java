package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Meson banner adapter that the router builds for a banner Meson served: the banner view wrapped by
 * MesonBannerAd with the Meson banner config (MesonBannerAdapter2).
 */
public class MesonBannerAdapter extends BaseAdAdapter2 {

    public MesonBannerAdapter(@NonNull AdNetworkParams params) {
        super(params, new RewardedAdData(new FeaturesParams(
                params.getEventBus(), params.getScope(), AdSdk.MESON, Collections.emptyList(), AdFormat.BANNER,
                params.getMediatorExtraData().getAdSdk(), params.getMediatorExtraData().getPlacementId(),
                new EmptyInitListener(), null
        )), false);
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        adData = new MesonBannerAd(ad, adInfo,
                (MesonBannerAdapter2) AdapterManager.getDefaultInstance().getAdObject(AdSdk.MESON, AdFormat.BANNER));
    }
}
