/*
 * Builds a Fyber banner adapter and loads it at construction, so ad data is set once the
 * constructor returns. The features list no display activities and take the mediator's SDK and
 * placement id from the params.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * Fyber banner adapter that FrameAdapter builds: the banner wrapped by FyberBannerAdapter, whose
 * controller reads it with the Fyber banner config.
 */
public class FrameAdCallback extends BaseAdAdapter2 {

    public FrameAdCallback(@NonNull AdNetworkParams params) {
        super(params, new RewardedAdData(new FeaturesParams(
                params.getEventBus(), params.getScope(), AdSdk.FYBER, Collections.emptyList(), AdFormat.BANNER,
                params.getMediatorExtraData().getAdSdk(), params.getMediatorExtraData().getPlacementId(),
                new EmptyInitListener(), null
        )), false);
        loadAdWithPlacement(params.getAdRef(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        // The controller factory is the default AdapterManager's Fyber banner entry; an object of
        // another type there makes the cast throw, while null passes through.
        adData = new FyberBannerAdapter(ad, adInfo,
                (BannerControllerFactory) AdapterManager.getDefaultInstance().getAdObject(AdSdk.FYBER, AdFormat.BANNER));
    }
}
