/*
 * Builds the handler for a Fyber rewarded ad: it reads the spot id from the mediator's extra data,
 * lets a BannerController fetch reflection data from the ad object, and picks the handler type
 * from whether the controller reports support. The controller replaces the original ad reference
 * in the params before the handler is built, so the handler receives the controller as its ad ref.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberHandlerFactory implements AdapterFactory {

    public final FyberRewardedAdapter fyberAdManager;

    public FyberHandlerFactory() {
        fyberAdManager = (FyberRewardedAdapter) AdapterManager.getDefaultInstance().getAdObject(AdSdk.FYBER, AdFormat.REWARDED);
    }

    @Override
    public @NonNull AdEventListener2 createAdapter(@NonNull AdNetworkParams adParams) {
        AdNetworkConfig3 adSource = (AdNetworkConfig3) AdapterManager.getDefaultInstance().getAdObject(AdSdk.FYBER, AdFormat.REWARDED);
        String spotIdKey = getSpotIdKey(adParams.getMediatorExtraData().getAdSdk());
        BannerController bannerController = new BannerController(
                adSource,
                adParams.getMediatorExtraData().getAdSdk(),
                AdFormat.REWARDED,
                adParams.getMediatorExtraData().getValue(spotIdKey),
                new FyberReflectionIds(
                        ReflectionId.FYBER_REWARDED_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                        ReflectionId.FYBER_REWARDED_CID,
                        ReflectionId.FYBER_REWARDED_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_REWARDED_FULL_SCREEN_UNIT_CONTROLLER,
                        ReflectionId.FYBER_REWARDED_INNER_ACTIVE_AD_SPOT,
                        ReflectionId.FYBER_REWARDED_VAST_TAG,
                        ReflectionId.FYBER_REWARDED_VAST_ESCAPED_TAG,
                        ReflectionId.FYBER_REWARDED_HTML_VIEW_TAG,
                        ReflectionId.FYBER_REWARDED_TNS_RESPONSE
                )
        );

        // fetchData must read the original ad object before setAdRef overwrites it with the
        // controller, so these two lines cannot be swapped.
        bannerController.fetchData(new WeakReference<>(adParams.getAdRef()));
        adParams.setAdRef(bannerController);
        // Supported ads get FyberRewardedAdHandler; all others fall back to FyberRewardedAd2 with
        // the same params.
        if (bannerController.isSupported()) {
            return new FyberRewardedAdHandler(adParams);
        }
        return new FyberRewardedAd2(adParams);
    }

    public final String getSpotIdKey(AdSdk adSdk) {
        // For AdSdk.MAX the key is placement_id and every other SDK uses spotId; a null adSdk
        // throws NullPointerException from the switch.
        switch (adSdk) {
            case MAX: {
                return "placement_id";
            }
            default: {
                return "spotId";
            }
        }
    }

}
