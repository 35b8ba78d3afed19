/*
 * Builds the adapter for a Fyber interstitial. It fetches the interstitial configuration from the
 * shared AdapterManager, gathers the reflection ids that locate Fyber's internal objects, and
 * creates a BannerController that is stored on the params as their view holder. That controller's
 * isVastRequired answer picks which of the two adapters is returned.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FyberInterstitialFactory implements AdapterFactory {

    @NonNull
    @Override
    public AdEventListener2 createAdapter(@NonNull AdNetworkParams adNetworkParams) {
        AdapterManager adapterManager = AdapterManager.getDefaultInstance();
        // The object registered for Fyber interstitials is cast to InterstitialConfig2, so it must
        // be of that type.
        InterstitialConfig2 bannerConfig = (InterstitialConfig2) adapterManager.getAdObject(AdSdk.FYBER, AdFormat.INTERSTITIAL);
        FyberReflectionIds interstitialIds = new FyberReflectionIds(
                ReflectionId.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
                ReflectionId.FYBER_INTERSTITIAL_CID,
                ReflectionId.FYBER_INTERSTITIAL_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
                ReflectionId.FYBER_INTERSTITIAL_FULL_SCREEN_UNIT_CONTROLLER,
                ReflectionId.FYBER_INTERSTITIAL_INNER_ACTIVE_AD_SPOT,
                ReflectionId.FYBER_INTERSTITIAL_VAST_TAG,
                ReflectionId.FYBER_INTERSTITIAL_VAST_ESCAPED_TAG,
                ReflectionId.FYBER_INTERSTITIAL_HTML_VIEW_TAG,
                ReflectionId.FYBER_INTERSTITIAL_TNS_RESPONSE
        );
        BannerController controller = new BannerController(
                bannerConfig,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                AdFormat.INTERSTITIAL,
                adNetworkParams.getMediatorExtraData().getValue(getPlacementKey(adNetworkParams.getMediatorExtraData().getAdSdk())),
                interstitialIds
        );
        controller.setAdRef(new WeakReference<>(adNetworkParams.getAdRef()));
        // The holder is stored on the params before either adapter is built, so the adapter
        // receives params that already carry it.
        adNetworkParams.setAdViewHolder(controller);
        if (controller.isVastRequired()) {
            return new FyberInterstitialVastAdapter(adNetworkParams);
        } else {
            return new FyberInterstitialController(adNetworkParams);
        }
    }

    /**
     * Maps the mediator to the wrapper key that holds the placement. For example, MAX gives
     * "placement_id", and every other SDK gives "spotId".
     */
    public final String getPlacementKey(AdSdk network) {
        switch (network) {
            case MAX:
                return "placement_id";
            default:
                return "spotId";
        }
    }
}
