package p.haeg.adnetwork;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Collections;

/**
 * InMobi interstitial adapter that AdNetworkFactoryImpl builds: the params' ad reference is the
 * extractor that the factory put in its place, and the ad is wrapped by InMobiAdWrapper.
 */
public class DefaultAdAdapter extends BaseAdAdapter2 {

    public DefaultAdAdapter(@NonNull AdNetworkParams adNetworkParams) {
        super(adNetworkParams, new RewardedAdData(new FeaturesParams(
                adNetworkParams.getEventBus(), adNetworkParams.getScope(), AdSdk.INMOBI, Collections.emptyList(),
                AdFormat.INTERSTITIAL, adNetworkParams.getMediatorExtraData().getAdSdk(),
                adNetworkParams.getMediatorExtraData().getPlacementId(), new EmptyInitListener(), null
        )), false);
        // The load runs during construction, with a DataEnrichmentAdapter to enrich the ad's
        // params.
        loadAdWithPlacement(adNetworkParams.getAdRef(), adNetworkParams.getMediatorExtraData(), null, new DataEnrichmentAdapter());
    }

    @Override
    public void loadAd(Object ad, MediatorExtraData adInfo) {
        try {
            // The ad must also be the extractor. Any other object throws a ClassCastException,
            // which is logged and leaves adData unset.
            adData = new InMobiAdWrapper(ad, getActivityClassNameList(), adInfo, getEventBus(), (AdMetaDataExtractor) ad);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
