/*
 * Chooses the adapter for a rewarded ad. It builds an AppLovinAdData from the shared rewarded
 * loader, the mediator sdk and the placement value read under a mediator-specific key. It stores
 * that data in the params as the view holder, then returns an XML, video or fallback adapter,
 * depending on what the data holds.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinRewardedFactory implements AdapterFactory {

    @Override
    @NonNull
    public AdEventListener2 createAdapter(@NonNull AdNetworkParams adNetworkParams) {
        AdLoaderFactory loader = (AdLoaderFactory) AdapterManager.getDefaultInstance().getAdObject(AdSdk.APPLOVIN, AdFormat.REWARDED);
        // The key follows the mediator that served the ad, not the network that rendered it.
        String placementKey = getPlacementKey(adNetworkParams.getMediatorExtraData().getAdSdk());
        AppLovinAdData appLovinAdData = new AppLovinAdData(
                loader,
                adNetworkParams.getMediatorExtraData().getAdSdk(),
                AdFormat.REWARDED,
                new ApplovinFullScreenRefIds(
                        ReflectionId.APPLOVIN_REWARDED_OBJECT,
                        ReflectionId.APPLOVIN_REWARDED_DATA,
                        ReflectionId.APPLOVIN_REWARDED_CID,
                        ReflectionId.APPLOVIN_REWARDED_TAG
                ),
                adNetworkParams.getMediatorExtraData().getValue(placementKey)
        );

        // The ad view and holder are set before the checks below, and each returned adapter gets
        // the same params carrying this holder.
        appLovinAdData.setAdView(new WeakReference<>(adNetworkParams.getAdRef()));
        adNetworkParams.setAdViewHolder(appLovinAdData);
        // XML is tested first, so data that has both XML and video gets the XML adapter.
        if (appLovinAdData.hasXml()) {
            return new AppLovinRewardedXmlAd(adNetworkParams);
        } else if (appLovinAdData.hasVideo()) {
            return new AppLovinRewardedVideoAd(adNetworkParams);
        } else {
            return new RewardedAdapter6(adNetworkParams);
        }
    }

    /**
     * Returns the key under which the mediation stores the placement id.
     */
    public final String getPlacementKey(@NonNull final AdSdk sdk) {
        String key;
        // For example, GAM yields "zone_id", while any other sdk, such as MAX, falls to
        // "placement_id".
        switch (sdk) {
            case ADMOB:
            case GAM: {
                key = "zone_id";
                break;
            }
            default: {
                key = "placement_id";
            }
        }
        return key;
    }

}
