package p.haeg.adnetwork;

import B5.N_2;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * AdColony banner adapter that AdColonyBannerAdapter3 builds on each fill: the filled ad view
 * wrapped by AdColonyBannerAdapter4 in the container the params carry, its player looked for at
 * ADCOLONY_BANNER_WEBVIEW.
 */
public class AdColonyBannerAdapter extends BaseAdAdapter2 {

    public AdColonyBannerAdapter(@NonNull AdNetworkParams params) {
        // Player lookup targets the MRAID banner web view for this network and this format only.
        super(params, new RewardedAdData(new FeaturesParams(
                params.getEventBus(), params.getScope(), AdSdk.ADCOLONY, Collections.emptyList(), AdFormat.BANNER,
                params.getMediatorExtraData().getAdSdk(), params.getMediatorExtraData().getPlacementId(),
                new AdRequestWrapper(new PlayerParams(AdSdk.ADCOLONY, AdFormat.BANNER, AdDataType.MRAID, params.getScope(),
                        ReflectionId.ADCOLONY_BANNER_WEBVIEW, N_2.a(), N_2.c(), null, PlayerConfigOwner.AD, null)),
                null
        )), false);
        // Loading starts inside the constructor, so loadAd runs before the constructor returns. It
        // may use only state the base has already set.
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        // Each load replaces the held ad data. The container comes from the params, not from the
        // ad.
        adData = new AdColonyBannerAdapter4(ad, getParams().getAdContainer(), adInfo);
    }
}
